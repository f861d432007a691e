package com.galvanix.agent.ui

/**
 * Same as BlockerAppNegateInt; Int.MIN_VALUE still stays Int.MIN_VALUE.
 */
internal object BlockerAppNegateIntCopy : (Int) -> Int { override fun invoke(value: Int): Int = -value }
