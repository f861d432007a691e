/*
 * A callable that clears the hour and day selections together, with one write to each shared
 * state.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.MutableState

private class ResetSelectionAction(
    val selHourState: MutableState<Int>,
    val selGiornoState: MutableState<Int>,
) : () -> Unit {

    // -1 means nothing selected
    override fun invoke() {
        selHourState.value = -1
        selGiornoState.value = -1
    }
}
