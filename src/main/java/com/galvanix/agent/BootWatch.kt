/*
 * Counts the boots between the saved and current counts: saved 3 and current 6 gives 2, and other
 * cases give 0.
 */
package com.galvanix.agent

object BootWatch {

    fun missedBoots(saved: Int, current: Int): Int =
        if (saved > 0 && current > 0 && current > saved) current - saved - 1 else 0
}
