/*
 * Sorts InstalledAppEntity items by lowercase label; any other element type throws
 * ClassCastException.
 */
package com.galvanix.agent.ui.profili

import com.galvanix.agent.data.InstalledAppEntity

class ProfiliAppOrder<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as InstalledAppEntity).label.lowercase(), (b as InstalledAppEntity).label.lowercase())
}
