package com.galvanix.agent.ui.profili

/**
 * Turns a position into the content type of items[index]. An index outside the list throws.
 */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
