package com.galvanix.agent.ui.onboarding

// Seleziona l'opzione k nella schermata dello scopo.
internal class SelezioneScopo(
    private val k: String,
    private val sel: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Replaces the earlier choice, so exactly one purpose is kept at a time.
        sel.value = k
    }
}
