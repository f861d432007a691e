/*
 * Callable that clears the usage selection by storing -1 in selU.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.MutableIntState

internal class ResetSelezioneUso(private val selU: MutableIntState) : () -> Unit {
    override fun invoke() { selU.intValue = -1 }
}
