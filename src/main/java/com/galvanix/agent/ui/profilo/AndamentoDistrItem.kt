/*
 * Wraps the distribution chart in a RiquadroGrafico card whose heading and reset action depend on
 * whether a day pair gD is selected. The card body is a new AndamentoDistrContent built from the
 * same distr, selD and media.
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

internal class AndamentoDistrItem(
    private val gD: Pair<String, Long>?,
    private val distr: MutableState<List<Pair<String, Long>>>,
    private val selD: MutableIntState,
    private val media: Long,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        RiquadroGrafico(
            quando = gD?.first?.let { giornoCompleto(it) } ?: periodoCompleto(
                distr.value.first().first,
                distr.value.last().first,
            ),
            scelto = gD != null,
            onAzzera = remember { ResetSelezioneDistr(selD) },
        ) { AndamentoDistrContent(media, distr, selD).invoke(this) }
    }
}
