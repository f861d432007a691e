/*
 * Sorts Items by ms descending, the same order as the hidden-list comparator.
 */
package com.galvanix.agent.ui.utilizzo

import kotlin.comparisons.compareValues

class UtilizzoViewModelParseMsComparator : Comparator<UtilizzoViewModel.Item> {
    override fun compare(a: UtilizzoViewModel.Item?, b: UtilizzoViewModel.Item?): Int {
        // Comparing b before a reverses the order: ms 900 sorts ahead of 300.
        return compareValues(b!!.ms, a!!.ms)
    }
}
