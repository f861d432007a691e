/*
 * Callback that flips the adulti flag, so two calls restore its original value.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class CosaSchermataToggleAdulti(private val adulti: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        val state = adulti
        state.value = !state.value
    }
}
