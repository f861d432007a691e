/*
 * Shows a form for creating or editing a blocking rule, which is either a daily time range or an
 * interval that repeats every few hours. All inputs live in remembered Compose state. When editId
 * is given, a LaunchedEffect fills that state from the repository and from a separate /behaviours
 * request. The save button turns the state into a trigger JSON for the selected type and passes it
 * to createBehaviour. Delete is offered only when editing, and runs after a confirmation dialog.
 * onDone is called only after a save or delete succeeds.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.DayChips
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.profili.ProfilePicker
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the live preview for the interval fields. Example: if inizio is 540, fine is 1080 and
 * every is 120, the occurrences are 660, 780, 900 and 1020, so the text shows the first two, an
 * ellipsis and the last one, followed by the count 4.
 */
@Composable
private fun AnteprimaIntervallo(da: String, a: String, every: Int, dur: Int) {
    val inizio = parseMinuti(da); val fine = parseMinuti(a)
    val testo = when {
        da.isBlank() && a.isBlank() -> tr("nb.ivTuttoGiorno")
        // The end must be strictly after the start, so a range that crosses midnight is reported
        // as invalid here.
        inizio == null || fine == null || fine <= inizio -> tr("nb.ivOrariErrati")
        // The caller passes 0 when the hours or minutes field does not parse, so half-typed input
        // shows the description instead of a preview.
        every <= 0 || dur <= 0 -> tr("nb.intervalloDesc")
        else -> {
            // The first occurrence is one step after the start, so the start itself is never
            // listed. takeWhile also ends the otherwise endless sequence at the first value that
            // reaches fine.
            val occorrenze = generateSequence(inizio + every) { it + every }
                .takeWhile { it < fine }.toList()
            if (occorrenze.isEmpty()) tr("nb.ivNessuno")
            else {
                // Each entry shows its end as m + dur, which may fall after the range end.
                fun f(m: Int) = "${formatMinuti(m)}–${formatMinuti(m + dur)}"
                // Up to three occurrences are listed in full. With more, only the first two and
                // the last are shown, so the text stays short.
                val corto = if (occorrenze.size <= 3) occorrenze.joinToString(", ") { f(it) }
                    else "${f(occorrenze[0])}, ${f(occorrenze[1])} … ${f(occorrenze.last())}"
                tr("nb.ivAnteprima", corto, occorrenze.size)
            }
        }
    }
    CardBox { Text(testo, Modifier.padding(14.dp), color = textPrimary, fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold) }
}

/**
 * editId is null in create mode; otherwise it names the behaviour to load, overwrite or delete.
 */
@Composable
fun NuovoBloccoScreen(onDone: () -> Unit, editId: String? = null) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()

    val name = remember { mutableStateOf("") }
    // On save, 0 is stored as triggerType "time_range" and 1 as "interval".
    val type = remember { mutableIntStateOf(0) }              // 0 = fascia, 1 = intervallo
    val from = remember { mutableStateOf("23:00") }
    val to = remember { mutableStateOf("07:00") }
    // Intervallo: ogni N ore, durata M minuti, fascia oraria.
    val everyHours = remember { mutableStateOf("2") }         // ogni quante ore
    val dur = remember { mutableStateOf("5") }                // quanti minuti
    // Fascia dentro cui scatta l'intervallo. In modifica partono vuote.
    val ivDa = remember { mutableStateOf(if (editId == null) "09:00" else "") }
    val ivA = remember { mutableStateOf(if (editId == null) "18:00" else "") }
    val message = remember { mutableStateOf("") }
    // True while a save request runs. It disables the button and swaps its label.
    val saving = remember { mutableStateOf(false) }

    // Profilo a cui si applica; in modifica parte da quello salvato.
    val profile = remember { mutableStateOf<String?>(null) }
    // Profilo d'origine del blocco in modifica.
    val profiloIniziale = remember { mutableStateOf<String?>(null) }

    // Giorni selezionati. In creazione: tutti accesi.
    val days = remember { mutableStateListOf(0, 1, 2, 3, 4, 5, 6) }
    // Controls whether the delete confirmation dialog is shown.
    val chiediElimina = remember { mutableStateOf(false) }

    // In modifica: carica il blocco esistente da edit_id.
    LaunchedEffect(editId) {
        // Keyed on editId, so the load runs once per edited id and does nothing in create mode.
        if (editId == null) return@LaunchedEffect
        // If no behaviour is stored under this id, the form keeps its creation defaults.
        val b = repo.behaviour(editId) ?: return@LaunchedEffect
        name.value = b.name
        // Malformed JSON becomes an empty object, so each field below takes its fallback.
        val v = runCatching { JSONObject(b.triggerValueJson) }.getOrDefault(JSONObject())
        if (b.triggerType == "interval") {
            type.value = 1
            // Integer division rounds down to whole hours. For example, 90 stored minutes show as
            // 1, and 30 shows as 0, which is raised to 1. A later save stores hours × 60, so 90
            // becomes 60.
            everyHours.value = ((v.optInt("every_minutes", 120)) / 60).coerceAtLeast(1).toString()
            dur.value = (b.durationMinutes ?: 5).toString()
            // optString returns an empty string for a missing key, so an interval saved without
            // bounds reloads with empty fields, meaning all day.
            ivDa.value = v.optString("from")
            ivA.value = v.optString("to")
            val arr = v.optJSONArray("days")
            days.clear()
            // A missing or empty days array reloads as all seven days. Otherwise the days are
            // added in stored order, and the save sorts them.
            if (arr == null || arr.length() == 0) days.addAll(listOf(0,1,2,3,4,5,6))
            else for (i in 0 until arr.length()) days.add(arr.getInt(i))
        } else {
            type.value = 0
            // If the keys are missing, the current defaults 23:00 and 07:00 are kept.
            from.value = v.optString("from", from.value)
            to.value = v.optString("to", to.value)
            val arr = v.optJSONArray("days")
            days.clear()
            if (arr == null || arr.length() == 0) days.addAll(listOf(0,1,2,3,4,5,6))
            else for (i in 0 until arr.length()) days.add(arr.getInt(i))
        }
        message.value = b.message
        // Profilo: /behaviours lo riporta, BehaviourEntity no.
        try {
            // A null fetch result is read as an empty list. Any parse or network error is
            // swallowed, and the profile stays null.
            val arr = JSONArray(repo.fetch("/behaviours") ?: "[]")
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                if (o.optString("id") == editId) {
                    // A JSON null read through optString comes back as the text "null", so both
                    // that and an empty string mean no profile.
                    val p = o.optString("profile_id").takeIf { it.isNotEmpty() && it != "null" }
                    profile.value = p
                    profiloIniziale.value = p
                }
            }
        } catch (_: Throwable) {}
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        FieldText(name.value, { name.value = it }, tr("gen.nome"), tr("nb.esNotte"))

        Sezione(tr("nb.quando"))
        // Taps are ignored in edit mode, so a saved rule keeps its trigger type.
        SegmentedControl(listOf(tr("nb.fasciaOraria"), tr("nb.intervallo")), type.value,
            { if (editId == null) type.value = it }) // tipo bloccato in modifica
        if (type.value == 0) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                FieldText(from.value, { from.value = it }, tr("gen.da"), "23:00", modifier = Modifier.weight(1f))
                FieldText(to.value, { to.value = it }, tr("gen.a"), "07:00", modifier = Modifier.weight(1f))
            }
            Sezione(tr("gen.giorni"))
            DayChips(days)
            Muted(tr("nb.fasciaDesc"))
        } else {
            // Intervallo: ogni N ore, per M minuti, solo dentro una fascia (opzionale).
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                FieldText(ivDa.value, { ivDa.value = it }, tr("nb.dalle"), "09:00", modifier = Modifier.weight(1f))
                FieldText(ivA.value, { ivA.value = it }, tr("nb.alle"), "18:00", modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                FieldText(everyHours.value, { everyHours.value = it }, tr("nb.ogniOre"), "2",
                    numeric = true, modifier = Modifier.weight(1f))
                FieldText(dur.value, { dur.value = it }, tr("nb.durataMin"), "5",
                    numeric = true, modifier = Modifier.weight(1f))
            }
            Sezione(tr("gen.giorni"))
            // Both branches edit the same days list, so switching type in create mode keeps the
            // selected days.
            DayChips(days)
            // Anteprima che segue i campi dell'intervallo.
            AnteprimaIntervallo(ivDa.value, ivA.value,
                everyHours.value.toIntOrNull()?.let { it * 60 } ?: 0,
                dur.value.toIntOrNull() ?: 0)
        }
        Sezione(tr("pro.cosaBloccare"))
        ProfilePicker(profile.value) { profile.value = it }
        FieldText(message.value, { message.value = it }, tr("nb.messaggio"), tr("nb.esDormire"))

        PrimaryButton(if (saving.value) tr("gen.salvando") else tr("nb.salva"), enabled = !saving.value) {
            // Set before launching, so a second tap cannot start a parallel save.
            saving.value = true
            scope.launch {
                // Sorts a copy, so the stored days are in ascending order whatever order they were
                // toggled in.
                val selDays = days.sorted()
                // Both branches pass editId as id, which is null in create mode.
                val ok = if (type.value == 1) {
                    repo.createBehaviour(
                        name = name.value.ifBlank { "Blocco" },
                        triggerType = "interval",
                        triggerValue = JSONObject().apply {
                            // Unparsable hours are saved as 120 minutes, even though the preview
                            // showed its description for the same input.
                            put("every_minutes", (everyHours.value.toIntOrNull() ?: 2) * 60)
                            put("days", JSONArray(selDays))
                            // Fascia opzionale: vuota = tutto il giorno.
                            if (ivDa.value.isNotBlank()) put("from", ivDa.value)
                            if (ivA.value.isNotBlank()) put("to", ivA.value)
                        },
                        profileId = profile.value,
                        durationMinutes = dur.value.toIntOrNull() ?: 5,
                        message = message.value.ifBlank { tr("gen.bloccoDefault") },
                        id = editId,
                    )
                } else {
                    // Time ranges send no duration. from and to are saved as typed, without the
                    // checks the preview applies.
                    repo.createBehaviour(
                        name = name.value.ifBlank { "Blocco" },
                        triggerType = "time_range",
                        triggerValue = JSONObject().apply {
                            put("days", JSONArray(selDays))
                            put("from", from.value)
                            put("to", to.value)
                        },
                        profileId = profile.value,
                        durationMinutes = null,
                        message = message.value.ifBlank { tr("gen.bloccoDefault") },
                        id = editId,
                    )
                }
                // Reset whatever the result. On failure the screen stays open with all inputs
                // intact.
                saving.value = false
                if (ok) onDone()
            }
        }
        if (editId != null) {
            androidx.compose.material3.TextButton(onClick = { chiediElimina.value = true },
                modifier = Modifier.fillMaxWidth()) {
                Text(tr("nb.elimina"), color = androidx.compose.ui.graphics.Color(0xFFFCA5A5),
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
            }
        }
    }

    // Confirm closes the dialog before the delete runs. The id is taken from editId, so nothing
    // happens in create mode.
    if (chiediElimina.value) {
        AlertDialog(
            onDismissRequest = { chiediElimina.value = false },
            confirmButton = {
                TextButton(onClick = {
                    chiediElimina.value = false
                    val id = editId ?: return@TextButton
                    scope.launch {
                        // onDone runs only if deletion succeeds. Otherwise the user stays on the
                        // form.
                        val ok = repo.deleteBehaviour(id)
                        if (ok) onDone()
                    }
                }) {
                    Text(tr("nb.elimina"), color = Color(0xFFFCA5A5), fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { chiediElimina.value = false }) {
                    Text(tr("gen.annulla"), color = Color(0xFFA7ACBD))
                }
            },
            title = { Text(tr("dialog.eliminaBlocco.titolo")) },
            text = { Text(tr("dialog.eliminaBlocco.testo")) },
        )
    }
}
