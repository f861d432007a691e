/*
 * Prefixes the given value with "app:" before pushing it, so "x" is pushed as "app:x".
 */
package com.galvanix.agent.ui

internal class BlockerAppPushApp(private val push: (String) -> Unit) : (String) -> Unit { override fun invoke(it: String) = push("app:$it") }
