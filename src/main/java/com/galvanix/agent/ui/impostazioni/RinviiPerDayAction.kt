/*
 * Handles a tap on the daily count segment. The state is set before the network call, then
 * tokens_per_day is patched and a pull follows.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RinviiPerDayAction(
    private val scope: CoroutineScope,
    private val perDay: MutableState<Int>,
    private val repo: BlockerRepository,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        perDay.value = value  // ottimistico
        scope.launch { saveTokensPerDay(value) }
    }

    private suspend fun saveTokensPerDay(tokensPerDay: Int) {
        val body = org.json.JSONObject().put("tokens_per_day", tokensPerDay).toString()
        // The patch result is not checked, so the pull runs whether or not the save went through.
        repo.patch("/tokens/config", body)
        repo.pull()
    }
}
