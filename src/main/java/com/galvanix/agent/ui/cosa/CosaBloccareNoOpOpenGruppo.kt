/*
 * Same shape: takes a String argument and discards it without acting.
 */
package com.galvanix.agent.ui.cosa

internal val CosaBloccareNoOpOpenGruppo: (String) -> Unit = { it: String ->

}
