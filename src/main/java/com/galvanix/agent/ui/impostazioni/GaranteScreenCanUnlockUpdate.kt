/*
 * Checkbox callback that writes each toggled value into the shared unlock-permission state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class GaranteScreenCanUnlockUpdate(
    private val canUnlock: MutableState<Boolean>,
): (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        canUnlock.value = checked
    }
}
