/*
 * Writes each edited text straight into the shared name state, untrimmed.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

class NameChangeHandler(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
