package com.galvanix.agent.ui.profili

// Default content type for list items: always null.
/**
 * The Nothing? return type fits any slot expecting a nullable result.
 */
val DefaultItemContentType: (Any?) -> Nothing? = { item: Any? -> null }
