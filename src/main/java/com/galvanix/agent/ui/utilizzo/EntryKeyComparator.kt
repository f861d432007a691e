/*
 * Orders map entries by their string keys in natural ascending order.
 */
package com.galvanix.agent.ui.utilizzo

private class EntryKeyComparator<T> : Comparator<Map.Entry<String, T>> {

    override fun compare(o1: Map.Entry<String, T>, o2: Map.Entry<String, T>): Int = compareValues(o1.key, o2.key)
}
