package com.galvanix.agent.ui

/**
 * Behaves exactly like BlockerAppIdentityInt, returning every input as given.
 */
internal object BlockerAppIdentityIntCopy : (Int) -> Int { override fun invoke(value: Int): Int = value }
