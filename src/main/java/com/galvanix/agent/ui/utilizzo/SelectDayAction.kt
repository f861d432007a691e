/*
 * A callable that writes the given day index straight into the shared day-selection state.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.MutableState

private class SelectDayAction(
    val selGiornoState: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        selGiornoState.value = p1
    }
}
