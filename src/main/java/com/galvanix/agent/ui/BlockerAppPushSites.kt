/*
 * Turns a push callback into a no-argument action that pushes "cosa-siti".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushSites(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("cosa-siti") }
