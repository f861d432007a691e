/*
 * Submit callback that launches a coroutine and hands the typed answer to
 * ImpegnoUnlockFlow.complete, along with the challenge, message and reload states that the other
 * unlock actions also use.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ChallengeSubmit(
    private val scope: CoroutineScope, private val answer: MutableState<String>,
    private val repo: BlockerRepository, private val challenge: MutableState<JSONObject?>,
    private val msg: MutableState<String?>, private val reload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // answer.value is read inside the launched block, not at the moment invoke is called.
            ImpegnoUnlockFlow.complete(repo, challenge, answer, msg, reload, answer.value)
        }
    }
}
