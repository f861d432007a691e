/*
 * Callback that starts an unlock by POSTing an empty JSON object to /impegno/unlock/start. It
 * stores the parsed reply as the current challenge.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class UnlockStartAction(
    private val scope: CoroutineScope, private val repo: BlockerRepository,
    private val challenge: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val r = repo.postWith("/impegno/unlock/start", "{}", emptyMap())
            // A null body and text that is not valid JSON both set challenge to null.
            challenge.value = r.second?.let { runCatching { JSONObject(it) }.getOrNull() }
        }
    }
}
