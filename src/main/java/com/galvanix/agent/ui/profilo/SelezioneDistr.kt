/*
 * Stores the tapped bar index in the shared selD state, and ResetSelezioneDistr sets it back to
 * -1.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.MutableIntState

internal class SelezioneDistr(
    private val selD: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(indice: Int) {
        selD.intValue = indice
    }
}
