/*
 * Handles a tap on the delay segment by mapping the tapped index to its minute value and saving it
 * in the background. The UI state changes only after the patch succeeds. The local cache write and
 * a pull then follow. On failure a long toast appears and the selection stays as it was.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RinviiMinutesAction(
    private val opts: List<Int>,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val ctx: Context,
    private val minutes: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The index comes from a segment built over the same opts list, so index 2 of [5, 10, 15]
        // saves 15.
        val m = opts[index]
        scope.launch { saveMinutes(m) }
    }

    private suspend fun saveMinutes(newMinutes: Int) {
        val ok = repo.patch(
            "/tokens/config",
            org.json.JSONObject().put("token_minutes", newMinutes).toString(),
        )
        // Nothing local is touched until the server has accepted the value.
        if (ok) {
            minutes.value = newMinutes  // aggiorna subito la descrizione
            repo.cacheLocal(
                "token_minutes",
                newMinutes.toString(),
            )  // immediato, prima che arrivi il pull
            repo.pull()  // poi riallinea con il server
        } else {
            // salvataggio non riuscito: segnalalo
            Toast.makeText(ctx, tr("set.durataNo"), Toast.LENGTH_LONG).show()
        }
    }
}
