/*
 * Replaces the named group's rules with a PUT of the given JSON, then reloads the shared group
 * list on success.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import org.json.JSONObject

/** PUT delle regole del gruppo → ri-carica. */
suspend fun salvaRegole(
    repo: BlockerRepository, name: String, o: JSONObject,
    onDone: () -> Unit, busy: (Boolean) -> Unit, errore: (String) -> Unit,
) {
    val (ok, err) = repo.send("PUT", "/blocklists/$name/rules", o.toString())
    // Busy is cleared whatever the outcome; errors fall back to the translated message, and onDone
    // waits for the reload.
    busy(false)
    if (!ok) { errore(err ?: tr("gr.errore")) } else { GruppiStore.carica(repo); onDone() }
}
