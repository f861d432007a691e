package com.galvanix.agent.ui

/**
 * Same route string as BlockerAppPushWhatFromBlockTab, so both reach one destination.
 */
internal class BlockerAppPushWhatC(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("cosa") }
