/*
 * Sorts GiornoUso entries by day in ascending order.
 */
package com.galvanix.agent.ui.utilizzo

import kotlin.comparisons.compareValues

class UtilizzoViewModelParseDayComparator : Comparator<UtilizzoViewModel.GiornoUso> {
    override fun compare(a: UtilizzoViewModel.GiornoUso?, b: UtilizzoViewModel.GiornoUso?): Int {
        // Arguments are in natural order, so day 3 precedes day 7; nulls throw.
        return compareValues(a!!.day, b!!.day)
    }
}
