/*
 * Turns a push callback into a no-argument action that pushes "bulk-edit".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushBulkEdit(private val push: (String) -> Unit) : () -> Unit { override fun invoke() = push("bulk-edit") }
