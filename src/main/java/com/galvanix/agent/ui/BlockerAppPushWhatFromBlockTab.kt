package com.galvanix.agent.ui

/**
 * Pushes "cosa"; BlockerAppPushWhatFromStatsTab and BlockerAppPushWhatC push this same string.
 */
internal class BlockerAppPushWhatFromBlockTab(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("cosa") }
