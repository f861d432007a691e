package com.galvanix.agent.ui

/**
 * Same as SubpageExitToLeft; Int.MIN_VALUE still stays Int.MIN_VALUE.
 */
internal object SubpageEnterFromLeft : (Int) -> Int { override fun invoke(value: Int): Int = -value }
