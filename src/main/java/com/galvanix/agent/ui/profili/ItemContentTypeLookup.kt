/*
 * Maps an index to contentType applied to the item at that index; an out-of-range index throws.
 */
package com.galvanix.agent.ui.profili

fun ItemContentTypeLookup(
    contentType: (Any?) -> Any?,
    items: List<Any?>
): (Int) -> Any? = { index: Int -> contentType(items[index]) }
