/*
 * Turns the editor's form state into a behaviour JSON body and sends it through the repository. A
 * type of 0 yields a time_range trigger, and any other value yields an interval trigger with an
 * optional window. A null editId posts a new behaviour, and otherwise the body is patched. A
 * successful request is followed by pull.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import org.json.JSONArray
import org.json.JSONObject

/** Costruisce il body del blocco e chiama POST (nuovo) o PATCH (modifica). */
internal suspend fun SaveBlocco(
    editId: String?,
    repo: BlockerRepository,
    onDone: () -> Unit,
    type: MutableIntState,
    from: MutableState<String>,
    to: MutableState<String>,
    days: SnapshotStateList<Int>,
    everyHours: MutableState<String>,
    ivDa: MutableState<String>,
    ivA: MutableState<String>,
    name: MutableState<String>,
    message: MutableState<String>,
    profile: MutableState<String?>,
    dur: MutableState<String>,
    profiloIniziale: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    val trig: JSONObject =
        if (type.intValue == 0) {
            // days is sent sorted, and only when 1 to 6 entries are selected; an empty or
            // seven-entry list leaves the key out.
            JSONObject().put("from", from.value.trim()).put("to", to.value.trim()).also { t ->
                if (days.size in 1..6) t.put("days", JSONArray(days.sorted()))
            }
        } else {
            // Hours become minutes: "3" gives 180, while blank or non-numeric text falls back to
            // 2, giving 120.
            JSONObject().put("every_minutes", (everyHours.value.toIntOrNull() ?: 2) * 60).also { t ->
                // Finestra dell'intervallo: solo se entrambe le ore sono nel formato HH:MM.
                if (ivDa.value.trim().matches(Regex("\\d{2}:\\d{2}")) && ivA.value.trim().matches(Regex("\\d{2}:\\d{2}"))) {
                    t.put("from", ivDa.value.trim())
                    t.put("to", ivA.value.trim())
                    // For interval triggers, days is only added when both window times are
                    // present.
                    if (days.size in 1..6) t.put("days", JSONArray(days.sorted()))
                }
            }
        }
    val body =
        JSONObject()
            .put("name", name.value.trim().ifBlank { tr("nb.nomeDefault") })
            .put("trigger_type", if (type.intValue == 0) "time_range" else "interval")
            .put("trigger_value", trig)
            .put("action_type", "block_all")
            .put("message", message.value.trim())
    profile.value?.let { body.put("profile_id", it) }
    // duration_minutes is only sent for interval triggers, and defaults to 5 when dur is not a
    // number.
    if (type.intValue == 1) body.put("duration_minutes", dur.value.toIntOrNull() ?: 5)
    val ok =
        if (editId != null) {
            // PATCH: tipo e azione non si inviano; il profilo solo se è cambiato
            // rispetto a quello iniziale.
            body.remove("trigger_type")
            body.remove("action_type")
            body.remove("profile_id")
            // A profile cleared to null is sent as an empty string.
            if (profile.value != profiloIniziale.value) body.put("profile_id", profile.value ?: "")
            repo.patch("/behaviours/$editId", body.toString())
        } else {
            repo.post("/behaviours", body.toString())
        }
    if (ok) repo.pull()
    // saving is reset and onDone is called even when the request fails.
    saving.value = false
    onDone()
}
