/*
 * Returns a callback that writes each new text into the name state.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState

private fun ProfileNameSetter(
    name: MutableState<String>,
): (String) -> Unit = { value: String ->
        name.value = value
}
