/*
 * Renders a bar chart of per-day values inside a chart frame, sharing the selected bar index with
 * the caller through selO. Tapping a bar writes its index there, and resetting writes -1. A
 * non-null gO switches the title from the whole period to that single day.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.Barra
import com.galvanix.agent.ui.components.GraficoBarre
import com.galvanix.agent.ui.components.RiquadroGrafico
import com.galvanix.agent.ui.components.giornoCompleto
import com.galvanix.agent.ui.components.periodoCompleto
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.utilizzo.giornoBreve

internal class AndamentoGraficoItem(
    private val gO: Pair<String, Int>?,
    private val obGiorni: MutableState<List<Pair<String, Int>>>,
    private val selO: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // When gO is null, the title spans the first to the last day key, so obGiorni must be
        // non-empty then, because first() throws on an empty list.
        RiquadroGrafico(
            gO?.let { giornoCompleto(it.first) } ?: periodoCompleto(
                obGiorni.value.first().first,
                obGiorni.value.last().first
            ),
            scelto = gO != null,
            onAzzera = { selO.intValue = -1 }) {
            // Days with a value of zero still get a bar, drawn in the border colour. The flag
            // passed to giornoBreve is true only for ranges longer than seven days, so it is true
            // for 30 days but false for 7.
            GraficoBarre(
                obGiorni.value.map { (_, v) ->
                    Barra.semplice(
                        v.toFloat(),
                        if (v > 0) green else borderCol
                    )
                }, selO.intValue, { selO.intValue = it },
                altezza = 110.dp, spazio = 3.dp,
                etichette = obGiorni.value.map { giornoBreve(it.first, obGiorni.value.size > 7) })
        }
    }
}
