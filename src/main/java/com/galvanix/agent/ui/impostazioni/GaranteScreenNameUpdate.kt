/*
 * Text-change callback that stores each edited value into the shared name state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class GaranteScreenNameUpdate(private val name: MutableState<String>): (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
