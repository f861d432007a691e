/*
 * Builds a click callback that hands "cambia-password" to onOpen.
 */
package com.galvanix.agent.ui.impostazioni

internal fun ChangePasswordAction(onOpen: (String) -> Unit): () -> Unit {
    return { onOpen("cambia-password") }
}
