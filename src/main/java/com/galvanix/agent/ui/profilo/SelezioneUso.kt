/*
 * Callable that stores the index it receives in selU as the selection.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.MutableIntState

internal class SelezioneUso(private val selU: MutableIntState) : (Int) -> Unit {
    override fun invoke(i: Int) { selU.intValue = i }
}
