/*
 * Function that ignores its argument and always returns null.
 */
package com.galvanix.agent.ui.cosa

internal val SitiSectionItemsDefault1: (Any?) -> Nothing? = { it: Any? -> null }
