/*
 * Turns a push callback into a no-argument action that pushes "short-reel".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushShortReel(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("short-reel") }
