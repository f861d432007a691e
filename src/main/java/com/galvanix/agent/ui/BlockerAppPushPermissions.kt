/*
 * Turns a push callback into a no-argument action that pushes "permessi".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushPermissions(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("permessi") }
