package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class AvantiInizia(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        // Forwards to avanti with the captured store, onFinito, ctx and passo.
        avanti(store, onFinito, ctx, passo)
    }
}
