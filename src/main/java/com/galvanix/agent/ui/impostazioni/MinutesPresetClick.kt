/*
 * Handles a preset tap: it leaves custom mode, selects m minutes and passes m to syncCustom with
 * the custom value and unit index states.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MinutesPresetClick(
    private val m: Int,
    private val altro: MutableState<Boolean>,
    private val selMins: MutableIntState,
    private val customVal: MutableState<String>,
    private val unitIdx: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        altro.value = false
        selMins.intValue = m
        syncCustom(customVal, unitIdx, m)
    }
}
