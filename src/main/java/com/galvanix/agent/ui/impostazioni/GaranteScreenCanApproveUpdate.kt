/*
 * Checkbox callback that writes each toggled value into the shared approve-permission state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class GaranteScreenCanApproveUpdate(
    private val canApprove: MutableState<Boolean>,
): (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        canApprove.value = checked
    }
}
