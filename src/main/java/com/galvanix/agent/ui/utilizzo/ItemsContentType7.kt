/*
 * Maps a list index to the content type of the element at that index in items.
 */
package com.galvanix.agent.ui.utilizzo

class ItemsContentType7(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
