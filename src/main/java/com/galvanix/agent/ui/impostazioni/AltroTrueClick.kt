/*
 * Click handler that, when invoked, sets the shared altro flag to true.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

class AltroTrueClick(
    private val altro: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        altro.value = true
    }
}
