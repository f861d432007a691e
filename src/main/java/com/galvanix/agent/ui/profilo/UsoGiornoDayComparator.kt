/*
 * Orders UsoGiorno records ascending by their day field through compareValues.
 */
package com.galvanix.agent.ui.profilo

internal class UsoGiornoDayComparator : Comparator<UsoGiorno> {
    override fun compare(
        a: UsoGiorno,
        b: UsoGiorno
    ): Int = kotlin.comparisons.compareValues(a.day, b.day)
}
