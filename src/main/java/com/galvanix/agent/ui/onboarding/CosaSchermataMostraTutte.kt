/*
 * Callback that switches the tutte flag to true; repeated calls leave it true.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class CosaSchermataMostraTutte(private val tutte: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        tutte.value = true
    }
}
