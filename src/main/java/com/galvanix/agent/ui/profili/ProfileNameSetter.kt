package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState

private class ProfileNameSetter(
    private val name: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the field text exactly as typed, with no trimming or checks.
     */
    override fun invoke(value: String) {
        name.value = value
    }
}
