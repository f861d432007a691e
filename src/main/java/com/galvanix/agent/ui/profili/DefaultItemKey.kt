package com.galvanix.agent.ui.profili

// Default content type for list items: always null.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type fits any slot expecting a nullable result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
