/*
 * Renders one app's usage row in a lazy list when neither a day nor an hour is selected, reading
 * the item by index and the sort key from shared state.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Riga di una app, senza giorno né ora selezionati. */
class SortedAppUsageItem(
    private val items: List<UtilizzoViewModel.Item>,
    private val sortKey: MutableState<SortKey>,
    private val openDetail: (UtilizzoViewModel.Item) -> Unit,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        val item = items[p2]
        // Passes -1 and null here, the values meaning no hour and no day.
        AppUsageRow(item, sortKey.value, -1, null, OpenItemDetail(openDetail, item))
    }
}
