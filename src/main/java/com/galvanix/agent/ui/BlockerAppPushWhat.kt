package com.galvanix.agent.ui

/**
 * Pushes "cosa"; BlockerAppPushWhatB and BlockerAppPushWhatC push this same string.
 */
internal class BlockerAppPushWhat(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("cosa") }
