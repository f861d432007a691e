/*
 * Toggles key k in sel by storing a new set, adding k if it is absent and removing it if present,
 * so k is never added twice.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class DistrazioniToggle(
    private val k: String,
    private val sel: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        val state = sel
        state.value =
            if (state.value.contains(k))
                sel.value.minus(k)
            else
                sel.value.plus(k)
    }
}
