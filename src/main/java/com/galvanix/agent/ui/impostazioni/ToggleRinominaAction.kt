/*
 * Flips the shared rinomina flag on each call, so two calls restore its value.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

class ToggleRinominaAction(
    private val rinomina: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        rinomina.value = !rinomina.value
    }
}
