/*
 * Maps a list index to a key by applying key to the item at that index.
 */
package com.galvanix.agent.ui.obiettivi

/** Chiave dell'item all'indice dato. */
class ObiettiviItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
): (
    Int,
) -> Any {

    override operator fun invoke(
        index: Int,
    ): Any {
        return key(items[index])
    }
}
