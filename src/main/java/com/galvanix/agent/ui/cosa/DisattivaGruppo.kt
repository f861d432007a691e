/*
 * Disables the named blocklist with a PATCH setting enabled to false, then reloads the shared
 * group list on success.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import org.json.JSONObject

/** Disattiva un gruppo → ri-carica. */
suspend fun disattivaGruppo(
    repo: BlockerRepository, name: String,
    onDone: () -> Unit, busy: (Boolean) -> Unit, errore: (String) -> Unit,
) {
    val (ok, err) = repo.send("PATCH", "/blocklists/$name", JSONObject().put("enabled", false).toString())
    busy(false)
    // Busy is already cleared here; a null error text falls back to the translated message, and
    // onDone runs only after the reload.
    if (!ok) { errore(err ?: tr("gr.errore")) } else { GruppiStore.carica(repo); onDone() }
}
