package com.galvanix.agent.ui.profili

/**
 * Turns a position into the key of items[index]. An index outside the list throws.
 */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }

}
