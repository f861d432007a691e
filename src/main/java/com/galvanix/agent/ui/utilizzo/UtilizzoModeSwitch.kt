/*
 * Shows a two-option switch between hour view and day view; day view being on maps to index 1.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvanix.agent.ui.components.InterruttoreMini
import com.galvanix.agent.ui.i18n.tr

internal class UtilizzoModeSwitch(
    val selHourState: MutableState<Int>,
    val selGiornoState: MutableState<Int>,
    val vistaGiornoState: MutableState<Boolean>,
) {

    @Composable
operator fun invoke() {
            val labels = listOf(tr("ut.ora"), tr("ut.giorno"))
            // The handler is remembered per pair of selection states, so recompositions reuse it.
            InterruttoreMini(
                labels,
                if (vistaGiornoState.value) 1 else 0,
                remember(selHourState, selGiornoState) {
                    {
                            // Index 1 turns day view on and any other index turns it off, and both
                            // selections are reset either way.
                            idx: Int ->
                        vistaGiornoState.value = idx == 1
                        selHourState.value = -1
                        selGiornoState.value = -1
                    }
                },
            )
        }
}
