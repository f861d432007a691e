package com.galvanix.agent.ui.cosa

/**
 * Returns only the first component and ignores the other two.
 */
internal val SceltaAppPackageKey: (Triple<String, String, String>) -> String = { it: Triple<String, String, String> -> it.first }
