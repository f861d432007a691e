/*
 * Renders one app's usage row for hour h inside a lazy list, taking the item by list index and
 * passing no day.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Riga di una app per l'ora [h]. */
class AppUsageItemH(
    private val items: List<UtilizzoViewModel.Item>,
    private val h: Int,
    private val sortKey: MutableState<SortKey>,
    private val openDetail: (UtilizzoViewModel.Item) -> Unit,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 must be a valid index into items, otherwise the list lookup throws.
        val item = items[p2]
        AppUsageRow(item, sortKey.value, h, null, OpenItemDetail(openDetail, item))
    }
}
