/*
 * Turns a push callback into a no-argument action that pushes "nuovo-blocco".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushNewBlock(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("nuovo-blocco") }
