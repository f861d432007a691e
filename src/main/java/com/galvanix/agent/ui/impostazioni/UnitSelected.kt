/*
 * Handles a pick in the unit switch by storing the new index, then calling recompute with the same
 * shared state that the text field handler uses.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class UnitSelected(
    private val unitIdx: MutableIntState,
    private val unitFactor: List<Int>,
    private val customVal: MutableState<String>,
    private val selMins: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(i: Int) = run {
        unitIdx.value = i
        recompute(unitFactor, customVal, unitIdx, selMins)
        Unit
    }
}
