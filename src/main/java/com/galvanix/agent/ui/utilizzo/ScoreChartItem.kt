/*
 * Draws a bar chart of daily scores where tapping a bar stores that day's key in selPunteggio and
 * the reset action sets it back to null. The header shows the selected day's date or the range
 * from the first to the last day.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.Barra
import com.galvanix.agent.ui.components.GraficoBarre
import com.galvanix.agent.ui.components.RiquadroGrafico
import com.galvanix.agent.ui.components.giornoCompleto
import com.galvanix.agent.ui.components.periodoCompleto
import com.galvanix.agent.ui.theme.borderCol

internal class ScoreChartItem(
    private val dSel: RapportoViewModel.DayScore?,
    private val selPunteggio: MutableState<String?>,
    private val dayScores: State<List<RapportoViewModel.DayScore>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val s = dayScores.value
        // This is -1 when nothing is selected or when the stored day is not in the current list.
        val iSel = s.indexOfFirst { it.day == selPunteggio.value }
        RiquadroGrafico(
            quando = dSel?.let { giornoCompleto(it.day) }
                ?: periodoCompleto(s.first().day, s.last().day),
            scelto = dSel != null,
            onAzzera = remember(selPunteggio) { { selPunteggio.value = null } }
        ) {
            GraficoBarre(
                barre = dayScores.value.map { d ->
                    val ds = d.score
                    // An unscored day draws as a zero bar in the border colour. A scored day takes
                    // its colour from scoreColor, with heights measured against the fixed maximum
                    // of 100.
                    Barra.semplice((ds ?: 0).toFloat(), ds?.let { scoreColor(it) } ?: borderCol)
                },
                sel = iSel,
                onSel = remember(selPunteggio, dayScores) {
                    { i: Int -> selPunteggio.value = dayScores.value.getOrNull(i)?.day }
                },
                etichette = dayScores.value.map { weekday(it.day) },
                altezza = 96.dp,
                larghezzaBarra = 0.7f,
                massimo = 100f
            )
        }
    }
}
