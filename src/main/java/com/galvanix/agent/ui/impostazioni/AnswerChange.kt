/*
 * Text-change callback that stores each new string into the shared answer state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class AnswerChange(private val answer: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { answer.value = it }
}
