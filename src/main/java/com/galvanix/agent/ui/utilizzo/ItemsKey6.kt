/*
 * Maps a list index to the key of the element stored at that index in items.
 */
package com.galvanix.agent.ui.utilizzo

class ItemsKey6(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
