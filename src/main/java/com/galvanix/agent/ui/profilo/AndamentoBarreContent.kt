/*
 * Draws the daily usage bar chart. Each value in v becomes a bar whose colour depends on how it
 * compares with media. Tapping a bar writes its index into selU, and the chart reads that index
 * back as the highlighted bar. Day labels are built from uso in the same order as the bars built
 * from v.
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

internal class AndamentoBarreContent(
    private val v: List<Float>,
    private val media: Float,
    private val selU: MutableIntState,
    private val uso: MutableState<List<UsoGiorno>>,
) {
    @Composable
    operator fun invoke(RiquadroGrafico: ColumnScope) {
        GraficoBarre(
            barre = v.map { val c = when {
                    it <= 0f -> borderCol
                    it <= media -> green
                    else -> Color(0xFFFFA4BC)
                }
                Barra.semplice(it, c) },
            sel = selU.intValue,
            onSel = remember { SelezioneUso(selU) },
            etichette = uso.value.map { giornoBreve(it.day, uso.value.size > 7) },
            media = media,
            altezza = 120.dp,
            spazio = 3.dp,
        )
    }
}
