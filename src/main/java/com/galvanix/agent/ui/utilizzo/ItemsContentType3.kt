/*
 * Turns an element content type function into one keyed by index, applied to the element at that
 * position.
 */
package com.galvanix.agent.ui.utilizzo

class ItemsContentType3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
