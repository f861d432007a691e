/*
 * Shows one row with two Metric entries for the period: the distracting minutes passed through
 * fmtMin, and the average daily pickups. Each State's value is read here, so the row recomposes
 * when either value changes.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.i18n.tr

/**
 * Distrazioni e sblocchi per il periodo.
 */
@Composable
internal fun ColumnScope.RapportoDistrazioniContent(
    distractingMin: State<Int>,
    pickupsAvg: State<Double?>
) {
    // SpaceAround gives each entry equal space around it, so the gaps at the row's ends are half
    // the middle gap.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        Metric(
            fmtMin(distractingMin.value),
            tr("st.distrazioni")
        )
        // "%.0f" rounds to a whole number, so 12.5 shows as "13" and 7.49 as "7". A null average
        // shows as a dash.
        Metric(
            pickupsAvg.value?.let { "%.0f".format(it) } ?: "–",
            tr("st.sblocchiGiorno")
        )
    }
}
