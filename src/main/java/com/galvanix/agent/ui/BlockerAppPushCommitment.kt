/*
 * Turns a push callback into a no-argument action that pushes "impegno".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushCommitment(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("impegno") }
