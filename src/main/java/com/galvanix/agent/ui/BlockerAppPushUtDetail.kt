/*
 * Turns a push callback into a no-argument action that pushes "ut-detail".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushUtDetail(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("ut-detail") }
