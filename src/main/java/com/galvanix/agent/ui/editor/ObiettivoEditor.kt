/*
 * Compose screen for creating or editing a condition through BlockerRepository, with all inputs
 * held as local state. When an id is given, a LaunchedEffect fetches the condition list, finds the
 * entry with that id and copies its fields into the state; otherwise the defaults stay. The user
 * picks a category from a three-column grid of CatCard tiles, picks a data source only when
 * creating, and fills in the numeric fields. Saving builds a JSON body, then patches or posts it
 * followed by a pull, and calls onDone only when the request reports success.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.obiettivi.ObCategories
import com.galvanix.agent.ui.obiettivi.ObCategory
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.textPrimary

import kotlinx.coroutines.launch

import org.json.JSONObject

/** Editor per creare o modificare un obiettivo (condizione). */
@Composable
fun ObiettivoEditor(id: String?, onDone: () -> Unit) {
    val ctx = LocalContext.current
    // Remembered so the repository lookup runs once per composition rather than on every
    // recomposition.
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()

    // Every numeric field is kept as a String so the text fields can hold partial or empty input;
    // parsing happens only when the body is built on save.
    var tipo by remember { mutableStateOf("studio") }
    var source by remember { mutableStateOf("timer") }
    var label by remember { mutableStateOf("") }
    var target by remember { mutableStateOf("1") }
    var minutes by remember { mutableStateOf("25") }
    var pause by remember { mutableStateOf("0") }
    var unlockMinutes by remember { mutableStateOf("0") }
    // While true, the save button is disabled and shows the saving label, so a second tap cannot
    // start another request.
    var busy by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf<String?>(null) }

    // Keyed on id, so it reruns only when id changes. A null fetch result or a parse failure
    // leaves the defaults in place, and if several entries share the id the last one wins.
    if (id != null) LaunchedEffect(id) {
        val raw = repo.fetch("/conditions") ?: return@LaunchedEffect
        try {
            val arr = JSONObject(raw).optJSONArray("conditions") ?: return@LaunchedEffect
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                if (o.optString("id") == id) {
                    tipo = o.optString("type").ifBlank { "studio" }
                    source = o.optString("source").ifBlank { "timer" }
                    label = o.optString("label")
                    // numStr drops a zero fraction, so a stored 8000.0 shows as "8000" while 2.5
                    // stays "2.5".
                    target = o.optDouble("threshold", 1.0).let(::numStr)
                    minutes = o.optInt("duration_minutes", 25).toString()
                    pause = o.optInt("pause_minutes", 0).toString()
                    unlockMinutes = o.optInt("unlock_reward_minutes", 0).toString()
                }
            }
        } catch (e: Exception) {
            // risposta non valida: i campi restano ai valori iniziali
        }
    }

    // An unknown type key falls back to the first category, but only for display; tipo itself is
    // unchanged and is still sent on save.
    val selected = ObCategories.get(tipo) ?: ObCategories.all.first()
    val isCustom = tipo == "custom"
    // Non-numeric minutes count as 0 here, which drives both the reward hint and the reward cap on
    // save.
    val durInt = minutes.toIntOrNull() ?: 0

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // ── Categoria (selettore a griglia) ──
        Sezione(tr("oe.categoria"))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // With 7 categories this yields rows of 3, 3 and 1 tiles.
            ObCategories.all.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { c ->
                        CatCard(c, selezionata = tipo == c.key, modifier = Modifier.weight(1f)) { tipo = c.key }
                    }
                    // Pads a short last row with weighted spacers, so a lone tile keeps one third
                    // of the width instead of stretching across the row.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }

        // ── Sorgente dei dati ──
        if (id == null) {
            Sezione(tr("oe.sorgente"))
            SegmentedControl(
                listOf(tr("oe.aTempo"), tr("oe.aPassi")),
                selected = if (source == "steps") 1 else 0,
                onSelect = { source = if (it == 1) "steps" else "timer" },
            )
            if (source == "steps") Muted(tr("oe.passiDesc"))
        }

        FieldText(label, { label = it }, tr("gen.nome"), if (isCustom) tr("oe.esNome") else tr("oe.esCat", tr(selected.label)))

        // In steps mode the duration, pause and reward fields are hidden, yet their current values
        // are still sent on save.
        if (source == "steps") {
            FieldText(target, { target = it }, tr("oe.passiGiorno"), "8000", numeric = true)
        } else {
            FieldText(target, { target = it }, tr("oe.target"), "1", numeric = true)
            FieldText(minutes, { minutes = it }, tr("oe.costo"), "25", numeric = true)
            FieldText(pause, { pause = it }, tr("oe.pausa"), "0", numeric = true)
            FieldText(unlockMinutes, { unlockMinutes = it }, tr("oe.reward"), "0", numeric = true)
            Muted(tr("oe.rewardDesc", durInt))
        }

        errore?.let { Text(it, color = red, fontSize = 13.sp) }
        // The label must be non-blank before saving is allowed.
        PrimaryButton(if (busy) tr("gen.salvando") else if (id == null) tr("oe.crea") else tr("gen.salva"), enabled = label.isNotBlank() && !busy) {
            busy = true
            scope.launch {
                val body = JSONObject().apply {
                    put("type", tipo); put("label", label.trim())
                    // An unparsable threshold is sent as 1.0, and unparsable minutes as 1, even
                    // though durInt treats them as 0.
                    put("threshold", target.toDoubleOrNull() ?: 1.0)
                    put("duration_minutes", minutes.toIntOrNull() ?: 1)
                    put("pause_minutes", pause.toIntOrNull() ?: 0)
                    // The reward is clamped to 0 through min(30, duration). For example, minutes
                    // "20" and reward "45" send 20, while minutes "abc" gives a cap of 0 and sends
                    // 0.
                    put("unlock_reward_minutes", (unlockMinutes.toIntOrNull() ?: 0).coerceIn(0, minOf(30, durInt.coerceAtLeast(0))))
                }
                // Only a new condition carries its source.
                if (id == null) body.put("source", source)
                // Pull always follows the patch. A new condition is pulled only when post reports
                // success.
                val ok = if (id != null) repo.patch("/conditions/$id", body.toString()).also { repo.pull() }
                else repo.post("/conditions", body.toString()).also { if (it) repo.pull() }
                // The editor closes only once the goal is saved; on failure it keeps the edits and
                // says so.
                busy = false; if (ok) onDone() else errore = tr("sys.errore")
            }
        }

        if (id != null) {
            Text(tr("oe.elimina"), color = red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(10.dp).clickable {
                    // The delete, the pull and onDone run in sequence inside one coroutine, so the
                    // editor closes only after both requests return.
                    scope.launch { repo.delete("/conditions/$id"); repo.pull(); onDone() }
                })
        }
    }
}

/**
 * Draws a category tile whose border and label turn accent-colored when selected, with the whole
 * tile reacting to taps. The clip comes before the background and the click so that the fill and
 * the ripple follow the rounded corners.
 */
@Composable
private fun CatCard(c: ObCategory, selezionata: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(card)
            .border(1.dp, if (selezionata) accent else borderCol, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shows the icon on the category's own background color in a small rounded square.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(c.bg),
            contentAlignment = Alignment.Center,
        ) { Icon(c.icon, null, tint = c.color, modifier = Modifier.size(18.dp)) }
        Spacer(Modifier.height(7.dp))
        // A single line with an ellipsis keeps long labels from making one tile taller than the
        // others in its row.
        Text(tr(c.label), color = if (selezionata) accent else textPrimary, fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A remainder of 0.0 marks a whole number, which is printed without a decimal part; any other
 * value keeps the default Double formatting.
 */
private fun numStr(v: Double) = if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()
