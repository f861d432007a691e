/*
 * Sorts Items by ms in descending order, so the largest ms comes first.
 */
package com.galvanix.agent.ui.utilizzo

import kotlin.comparisons.compareValues

class UtilizzoViewModelHiddenListComparator : Comparator<UtilizzoViewModel.Item> {
    override fun compare(a: UtilizzoViewModel.Item?, b: UtilizzoViewModel.Item?): Int {
        // Null items fail the non-null assertions with NullPointerException.
        return compareValues(b!!.ms, a!!.ms)
    }
}
