/*
 * Hands the current streak, record, shields and recharges to NumeriSerie as a lazy list item.
 * Reading each state here makes the item recompose whenever any of them changes.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AndamentoSerieItem(
    private val serie: MutableIntState,
    private val record: MutableIntState,
    private val scudi: MutableIntState,
    private val ricariche: MutableState<List<Int>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        NumeriSerie(serie.intValue, record.intValue, scudi.intValue, ricariche.value)
    }
}
