/*
 * Callback that sets the shared fase state to 1 when invoked.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class AccessibilitaPassoFaseUno(private val fase: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        fase.value = 1
    }
}
