package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

// Segna il rientro e passa al passo ACCOUNT.
internal class RientroAzione(
    private val store: OnboardingStore,
    private val passo: MutableState<Passo>,
) : () -> Unit {
    override fun invoke() {
        // The flag is saved first, so it is already stored when the flow jumps to ACCOUNT.
        store.rientro = true
        vai(store, passo, Passo.ACCOUNT)
    }
}
