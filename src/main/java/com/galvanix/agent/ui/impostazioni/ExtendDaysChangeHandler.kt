/*
 * Adapts a text-change callback so that each new value is written into extendDays.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

class ExtendDaysChangeHandler(private val extendDays: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { extendDays.value = it }
}
