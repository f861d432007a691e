/*
 * Draws the per-day chart from the pairs in distr. Each Long value is coloured against the Long
 * average media, and the tapped index is stored in selD through SelezioneDistr, which the chart
 * reads back as the highlighted bar. The colour thresholds compare Long values, and each value is
 * converted to Float only when its bar is built.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.components.Barra
import com.galvanix.agent.ui.components.GraficoBarre
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.utilizzo.giornoBreve

internal class AndamentoDistrContent(
    private val media: Long,
    private val distr: MutableState<List<Pair<String, Long>>>,
    private val selD: MutableIntState,
) {
    @Composable
    operator fun invoke(RiquadroGrafico: ColumnScope) {
        GraficoBarre(
            barre = distr.value.map { (_, min) ->
                val c = when {
                    min <= 0 -> borderCol
                    min <= media -> green
                    else -> Color(0xFFFFA4BC)
                }
                Barra.semplice(min.toFloat(), c)
            },
            sel = selD.intValue,
            onSel = remember { SelezioneDistr(selD) },
            etichette = distr.value.map { giornoBreve(it.first, distr.value.size > 7) },
            media = media.toFloat(),
            altezza = 110.dp,
            spazio = 3.dp,
        )
    }
}
