/*
 * Prefixes the given value with "gruppo:" before pushing it, so "x" becomes "gruppo:x".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushGroup(private val push: (String) -> Unit) : (String) -> Unit { override fun invoke(it: String) = push("gruppo:$it") }
