package com.galvanix.agent.ui.cosa

/**
 * The Long is ignored. For example, ("abc", 5) gives "top-abc".
 */
internal val SitiSectionTopKey: (Pair<String, Long>) -> String = { it: Pair<String, Long> -> "top-${it.first}" }
