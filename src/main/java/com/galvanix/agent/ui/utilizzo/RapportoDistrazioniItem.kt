/*
 * Wraps the distractions row in a CardBox and passes the State objects on unread.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galvanix.agent.ui.components.CardBox

/**
 * Distrazioni e sblocchi per il periodo.
 */
@Composable
internal fun RapportoDistrazioniItem(
    distractingMin: State<Int>,
    pickupsAvg: State<Double?>
) {
    CardBox {
        // This call compiles only because CardBox's content lambda supplies the ColumnScope
        // receiver that the extension needs.
        RapportoDistrazioniContent(distractingMin, pickupsAvg)
    }
}
