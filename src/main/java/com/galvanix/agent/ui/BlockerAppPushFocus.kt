/*
 * Turns a push callback into a no-argument action that pushes "focus".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushFocus(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("focus") }
