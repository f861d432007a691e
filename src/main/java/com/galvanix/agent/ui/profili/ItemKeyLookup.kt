/*
 * Maps an index to the key computed for the item at that index.
 */
package com.galvanix.agent.ui.profili

fun ItemKeyLookup(
    key: (Any?) -> Any?,
    items: List<Any?>
): (Int) -> Any? = { index: Int -> key(items[index]) }
