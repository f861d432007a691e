/*
 * Suspending form of the same start request, where the caller supplies the coroutine.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import org.json.JSONObject

internal class UnlockStartRetry(
    private val repo: BlockerRepository,
    private val challenge: MutableState<JSONObject?>
) {
    suspend fun start() {
        val r = repo.postWith("/impegno/unlock/start", "{}", emptyMap())
        // A missing or unparseable reply clears any previous challenge to null.
        challenge.value = r.second?.let { runCatching { JSONObject(it) }.getOrNull() }
    }
}
