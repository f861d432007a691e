/*
 * A callable that writes the given hour index straight into the shared hour-selection state.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.MutableState

private class SelectHourAction(
    val selHourState: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        selHourState.value = p1
    }
}
