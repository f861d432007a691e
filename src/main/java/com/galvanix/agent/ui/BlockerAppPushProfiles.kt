/*
 * Turns a push callback into a no-argument action that pushes "profili".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushProfiles(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("profili") }
