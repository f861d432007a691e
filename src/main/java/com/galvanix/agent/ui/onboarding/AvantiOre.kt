package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class AvantiOre(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        // Plain forward to avanti, with nothing written to store first.
        avanti(store, onFinito, ctx, passo)
    }
}
