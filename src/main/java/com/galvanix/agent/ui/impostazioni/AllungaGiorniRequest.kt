/*
 * Sends the chosen day count to the repository as minutes, refreshes repository state, then ends
 * the busy state and shows the outcome message.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

class AllungaGiorniRequest(
    private val repo: BlockerRepository,
    private val g: Int,
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>,
    private val reload: MutableIntState
) {
    /**
     * For example, g = 3 posts minutes 4320, since 3 × 1440 = 4320.
     */
    suspend operator fun CoroutineScope.invoke() {
        // days converted to minutes
        val ok = repo.post("/impegno", JSONObject().put("minutes", g * 1440).toString())
        // The pull runs whether or not the post succeeded.
        repo.pull()
        // Bumping reload signals observers of that counter to reload.
        busy.value = false; msg.value = if (ok) tr("im.allungatoA", g) else tr("sys.errore"); reload.intValue++
    }
}
