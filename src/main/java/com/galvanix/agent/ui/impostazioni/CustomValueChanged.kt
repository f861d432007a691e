/*
 * Handles edits to the custom duration field: it stores the raw text first, then calls recompute
 * with the shared unit factors, unit index and selected minutes.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CustomValueChanged(
    private val customVal: MutableState<String>,
    private val unitFactor: List<Int>,
    private val unitIdx: MutableIntState,
    private val selMins: MutableIntState,
) : (String) -> Unit {
    override fun invoke(v: String) = run {
        customVal.value = v
        recompute(unitFactor, customVal, unitIdx, selMins)
        Unit
    }
}
