/*
 * Prefixes the given value with "blocco:" before pushing it, so "x" is pushed as "blocco:x".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushBlock(private val push: (String) -> Unit) : (String) -> Unit { override fun invoke(it: String) = push("blocco:$it") }
