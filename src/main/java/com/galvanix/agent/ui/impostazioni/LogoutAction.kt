/*
 * Builds a click callback that hands "esci" to onOpen.
 */
package com.galvanix.agent.ui.impostazioni

internal fun LogoutAction(onOpen: (String) -> Unit): () -> Unit {
    return { onOpen("esci") }
}
