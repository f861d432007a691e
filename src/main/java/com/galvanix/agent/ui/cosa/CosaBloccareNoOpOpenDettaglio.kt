/*
 * Callback that accepts one String, ignores it and does nothing.
 */
package com.galvanix.agent.ui.cosa

internal val CosaBloccareNoOpOpenDettaglio: (String) -> Unit = { it: String ->

}
