package com.galvanix.agent.ui

/**
 * Same route string as BlockerAppPushWhat, so both reach one destination.
 */
internal class BlockerAppPushWhatB(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("cosa") }
