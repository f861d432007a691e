package com.galvanix.agent.ui.cosa

/**
 * Accepts any string and leaves all state unchanged.
 */
internal val CosaBloccareScreenLambda4: (String) -> Unit = { it: String ->

}
