package com.galvanix.agent.ui

/**
 * Pushes the fixed route "permessi"; the string must match its handler exactly.
 */
private class BlockerAppPushPermissions(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("permessi") }
