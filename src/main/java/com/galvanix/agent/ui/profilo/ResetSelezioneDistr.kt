/*
 * Clears the distribution selection by writing -1 into the shared selD state that SelezioneDistr
 * also sets.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.MutableIntState

internal class ResetSelezioneDistr(
    private val selD: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selD.intValue = -1
    }
}
