package com.galvanix.agent.ui.onboarding

// Seleziona l'opzione k nella schermata delle ore.
internal class SelezioneOra(
    private val k: String,
    private val sel: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites the previous value, so only one hour option is ever selected.
        sel.value = k
    }
}
