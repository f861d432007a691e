package com.galvanix.agent.ui.cosa

/**
 * Accepts any string and leaves all state unchanged.
 */
internal val CosaBloccareScreenLambda1: (String) -> Unit = { it: String ->

}
