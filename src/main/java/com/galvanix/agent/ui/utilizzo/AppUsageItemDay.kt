/*
 * Renders one app's usage row for the selected day inside a lazy list, taking the item at index p2
 * and passing the current sort key and giorno.day.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Riga di una app per il giorno selezionato. */
class AppUsageItemDay(
    private val items: List<UtilizzoViewModel.Item>,
    private val giorno: UtilizzoViewModel.GiornoUso,
    private val sortKey: MutableState<SortKey>,
    private val openDetail: (UtilizzoViewModel.Item) -> Unit,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        val item = items[p2]
        // Passes -1 as the hour, the value that MetricaSectionItem treats as no hour; a tap opens
        // this item's detail.
        AppUsageRow(item, sortKey.value, -1, giorno.day, OpenItemDetail(openDetail, item))
    }
}
