/*
 * Returns the negation of its input, so 300 becomes -300 and 0 stays 0.
 */
package com.galvanix.agent.ui

internal object SubpageExitToLeft : (Int) -> Int { override fun invoke(value: Int): Int = -value }
