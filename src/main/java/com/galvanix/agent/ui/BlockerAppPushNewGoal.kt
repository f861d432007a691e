/*
 * Turns a push callback into a no-argument action that pushes "nuovo-obiettivo".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushNewGoal(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("nuovo-obiettivo") }
