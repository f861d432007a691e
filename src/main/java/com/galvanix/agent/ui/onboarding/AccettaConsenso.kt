package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class AccettaConsenso(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        // Registra il consenso prima di avanzare.
        store.consensoVersione = 1
        // avanti runs only after consensoVersione is 1, so anything it reads sees
        // the consent.
        avanti(store, onFinito, ctx, passo)
    }
}
