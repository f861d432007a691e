package com.galvanix.agent.ui

/**
 * Behaves exactly like SubpageEnterFromRight, returning every input as given.
 */
internal object SubpageExitToRight : (Int) -> Int { override fun invoke(value: Int): Int = value }
