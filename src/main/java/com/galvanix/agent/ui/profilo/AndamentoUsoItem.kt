/*
 * Wraps the usage chart in a RiquadroGrafico card. The heading is the full date of giorno when one
 * is selected, or otherwise the span from the first to the last day in uso. The body builds
 * AndamentoBarreContent from v, media, selU and uso, and the reset action goes through
 * ResetSelezioneUso on selU.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvanix.agent.ui.components.RiquadroGrafico
import com.galvanix.agent.ui.components.giornoCompleto
import com.galvanix.agent.ui.components.periodoCompleto

internal class AndamentoUsoItem(
    private val giorno: UsoGiorno?,
    private val uso: MutableState<List<UsoGiorno>>,
    private val selU: MutableIntState,
    private val v: List<Float>,
    private val media: Float,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        RiquadroGrafico(
            quando = giorno?.day?.let { giornoCompleto(it) } ?: periodoCompleto(
                uso.value.first().day,
                uso.value.last().day,
            ),
            scelto = giorno != null,
            onAzzera = remember { ResetSelezioneUso(selU) },
        ) { AndamentoBarreContent(v, media, selU, uso).invoke(this) }
    }
}
