/*
 * Turns a per-item content-type function into an index-based one: invoke reads items[index] and
 * passes it on.
 */
package com.galvanix.agent.ui.obiettivi

/** Tipo di contenuto dell'item all'indice dato. */
class ObiettiviItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
): (
    Int,
) -> Any? {

    override operator fun invoke(
        index: Int,
    ): Any? {
        return contentType(items[index])
    }
}
