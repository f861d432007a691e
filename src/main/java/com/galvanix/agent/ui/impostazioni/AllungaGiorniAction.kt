/*
 * Turns the typed day count into a background extension request. It acts only when the text parses
 * to a whole number of at least one.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AllungaGiorniAction(
    private val scope: CoroutineScope,
    private val extendDays: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val repo: BlockerRepository,
    private val msg: MutableState<String?>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // For example "5" launches with giorni 5, while "0", "-2", "abc" or empty text do nothing
        // and leave busy untouched.
        extendDays.value.toIntOrNull()?.takeIf { it >= 1 }?.let { giorni ->
            busy.value = true
            scope.launch { with(AllungaGiorniRequest(repo, giorni, busy, msg, reload)) { invoke() } }
        }
    }
}
