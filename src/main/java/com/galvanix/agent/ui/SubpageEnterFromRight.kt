package com.galvanix.agent.ui

/**
 * Returns its input unchanged, so 5 maps to 5.
 */
internal object SubpageEnterFromRight : (Int) -> Int { override fun invoke(value: Int): Int = value }
