/*
 * Orders usage items from highest to lowest metric for the current sort key and hour h.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.MutableState

/** Ordina per metrica decrescente. */
class MetricDescendingComparator<T : Any?>(
    private val h: Int,
    private val sortKey: MutableState<SortKey>,
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // b and a are swapped so larger values come first, e.g. metrics 5 and 9 sort 9 before 5;
        // elements must be UtilizzoViewModel.Item or the cast throws.
        return compareValues(
            (b as UtilizzoViewModel.Item).metric(sortKey.value, h),
            (a as UtilizzoViewModel.Item).metric(sortKey.value, h)
        )
    }
}
