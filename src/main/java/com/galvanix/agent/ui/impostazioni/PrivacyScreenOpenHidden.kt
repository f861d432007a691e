/*
 * Turns a route callback into a no-argument click handler bound to one fixed route.
 */
package com.galvanix.agent.ui.impostazioni

/** Opens the hidden-apps screen. */
internal class PrivacyScreenOpenHidden(
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    override fun invoke() { onOpen("stats-nascoste") }
}
