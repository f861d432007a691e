/*
 * Prefixes the given value with "edit-obiettivo:" before pushing, so "x" becomes
 * "edit-obiettivo:x".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushEditGoal(private val push: (String) -> Unit) : (String) -> Unit { override fun invoke(it: String) = push("edit-obiettivo:$it") }
