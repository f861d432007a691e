/*
 * Callback that sets sel to the fixed id "nessuno", replacing any earlier choice.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class ObiettivoSchermataNessuno(private val sel: MutableState<String>) : () -> Unit {
    override fun invoke() {
        sel.value = "nessuno"
    }
}
