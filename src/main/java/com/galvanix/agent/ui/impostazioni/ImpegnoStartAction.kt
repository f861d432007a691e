/*
 * Starts a commitment as a plain function object that can be passed straight in as a click
 * handler. It marks the screen busy, posts the chosen minutes and unlock method in a coroutine,
 * then refreshes the repository, shows the result and bumps a reload counter.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class ImpegnoStartAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val repo: BlockerRepository,
    private val selMins: MutableIntState,
    private val selMethod: MutableState<String>,
    private val msg: MutableState<String?>,
    private val reload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Busy is set before launching, so the UI is blocked at once rather than after the
        // coroutine starts.
        busy.value = true
        scope.launch {
            val body = JSONObject().put("minutes", selMins.intValue)
                .put("unlock_method", selMethod.value).toString()
            // The repository is pulled even when the post fails.
            val ok = repo.post("/impegno", body); repo.pull()
            busy.value = false
            msg.value = if (ok) tr("im.avviato", label(selMins.intValue)) else tr("sys.errore")
            // The counter is increased after every attempt, successful or not, so observers reload
            // either way.
            reload.intValue = reload.intValue + 1
        }
    }
}
