/*
 * Empty callback with no parameters; invoking it has no effect.
 */
package com.galvanix.agent.ui.cosa

internal val CosaBloccareNoOpBack: () -> Unit = {

}
