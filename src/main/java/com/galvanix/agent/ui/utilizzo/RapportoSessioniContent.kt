/*
 * Shows one row of three Metric entries: the streak, the total sessions, and the minutes gained
 * passed through fmtMin. The streak and session labels switch between singular and plural keys.
 * Each State's value is read here, so the row recomposes when any of them changes.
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
 * Streak, sessioni e tempo guadagnato.
 */
@Composable
internal fun ColumnScope.RapportoSessioniContent(
    streak: State<Int>,
    totalSessions: State<Int>,
    totalMinutes: State<Int>
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        // The singular key is used only for exactly 1, so a streak of 0 or 2 gets "st.giorniFila".
        Metric(
            streak.value.toString(),
            if (streak.value == 1) tr("st.giornoFila") else tr(
                "st.giorniFila"
            )
        )
        // The same rule applies here: 1 gives "st.sessione", while 0 and every other count give
        // "st.sessioni".
        Metric(
            totalSessions.value.toString(),
            if (totalSessions.value == 1) tr("st.sessione") else tr(
                "st.sessioni"
            )
        )
        Metric(
            fmtMin(totalMinutes.value),
            tr("st.tempoGuadagnato")
        )
    }
}
