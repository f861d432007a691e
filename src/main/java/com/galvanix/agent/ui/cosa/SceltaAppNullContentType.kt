/*
 * Function that returns null for whatever argument it is given.
 */
package com.galvanix.agent.ui.cosa

internal val SceltaAppNullContentType: (Any?) -> Nothing? = { it: Any? -> null }
