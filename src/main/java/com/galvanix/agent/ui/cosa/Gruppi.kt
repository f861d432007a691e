/*
 * Renders the predefined blocking groups as a horizontal chip row and as a settings panel for one
 * group. Both read the shared GruppiStore.lista flow after asking GruppiStore to load from
 * BlockerRepository. A chip tap passes only the group name to the caller, which then opens
 * GruppoScreen for that name. The panel copies the stored group into local form state once and
 * lets the user edit mode, times, days and daily limit. It then builds a JSON body for
 * salvaRegole, or calls disattivaGruppo, in the composition's coroutine scope, and both report back
 * through busy and error callbacks.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

// Glifo e colore dei gruppi noti.
private val ICO = mapOf(
    "adult" to ("18" to Color(0xFFFFA4BC)),
    "social" to ("◎" to Color(0xFF5FB3FF)),
    "gambling" to ("♠" to Color(0xFFFFE7A4)),
    "streaming" to ("▶" to Color(0xFF5FD6C8)),
)

/**
 * Index order matters: it is the selected index of the SegmentedControl in GruppoScreen, whose
 * four labels follow this same order, and MODI[modo] is the mode string sent on save.
 */
private val MODI = listOf("none", "permanent", "conditional", "schedule")

/**
 * A square tinted badge for a group: the glyph and its color come from ICO, and the background is
 * that color at 14% opacity.
 */
@Composable
fun GruppoIcona(name: String) {
    // Names missing from ICO get a bullet glyph in the theme accent color, so any group name still
    // renders.
    val (g, c) = ICO[name] ?: ("•" to accent)
    Box(
        Modifier.size(38.dp).clip(RoundedCornerShape(11.dp))
            .background(c.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center
    ) { Text(g, color = c, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
}

/**
 * Formats counts with Italian digit grouping whatever the device locale, e.g. 12345 becomes
 * "12.345".
 */
private fun numero(n: Int) = String.format(java.util.Locale.ITALY, "%,d", n)

// Chip dei gruppi predefiniti: il tap apre il pannello del gruppo.
@Composable
fun GruppiChips(onOpen: (String) -> Unit) {
    val ctx = LocalContext.current
    val lista by GruppiStore.lista.collectAsState()
    // Keyed on Unit, so the load is requested once when the row enters composition, and the row
    // redraws whenever the store's list changes.
    LaunchedEffect(Unit) { GruppiStore.carica(BlockerRepository.get(ctx)) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (g in lista) {
                // Enabled groups get the accent fill and border, while disabled ones use the plain
                // card colors.
                Column(
                    Modifier.clip(RoundedCornerShape(14.dp))
                        .background(if (g.enabled) accent.copy(alpha = 0.14f) else card)
                        .border(1.5.dp, if (g.enabled) accent else borderCol,
                            RoundedCornerShape(14.dp))
                        .clickable { onOpen(g.name) }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Text(g.label, color = textPrimary, fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold)
                    Text(tr("gr.nSiti", numero(g.size)), color = text2, fontSize = 11.5.sp)
                }
            }
        }
        Muted(tr("gr.rapidoHint"))
    }
}

// PANNELLO GRUPPO: modalita' di blocco, orario e giorni, limite giornaliero.
// Ordine modi: none(=solo limite) < permanent < conditional < schedule.
@Composable
fun GruppoScreen(name: String, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val gruppi by GruppiStore.lista.collectAsState()
    // This stays null until the store holds a group with this name, and the early return below
    // shows a loading text meanwhile.
    val g = gruppi.firstOrNull { it.name == name }

    // modo indexes MODI, so 1 is "permanent".
    var modo by remember { mutableIntStateOf(1) }   // default: permanent
    var from by remember { mutableStateOf("22:00") }
    var to by remember { mutableStateOf("07:00") }
    var limite by remember { mutableStateOf("") }   // minuti/giorno (facolta')
    val days = remember { mutableStateListOf<Int>() }
    // caricato guards the one-time copy from the stored group, so later store updates, such as the
    // reload below, do not overwrite what the user is editing.
    var caricato by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf<String?>(null) }

    // Requests a fresh load each time the panel opens for a name. This effect and the next are
    // declared before the early return, so they run even while g is null.
    LaunchedEffect(name) { GruppiStore.carica(repo) }
    LaunchedEffect(g?.name, g?.enabled) {   // ripresa dal gruppo, 1 volta
        if (g != null && !caricato) {
            caricato = true
            // Mode restore example: an enabled "schedule" gives 3. For "none", indexOf gives 0,
            // which is coerced to 1 and then put back to 0 by the let. An unknown mode yields -1
            // and becomes 1. A disabled group always opens on permanent.
            modo = if (g.enabled) MODI.indexOf(g.mode).coerceAtLeast(1)
                   .let { m -> if (g.mode == "none") 0 else m } else 1
            // Missing times keep the defaults 22:00 and 07:00, and a null limit leaves the field
            // empty.
            from = g.from ?: from; to = g.to ?: to
            limite = g.limitMin?.toString() ?: ""
            days.clear(); days.addAll(g.days)
        }
    }
    if (g == null) { Muted(tr("gr.caricamento"), Modifier.padding(16.dp)); return }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            GruppoIcona(name)
            Muted(tr("gr.sotto", numero(g.size)))
        }

        Sezione(tr("ad.blocco"))
        SegmentedControl(
            listOf(tr("ad.no"), tr("cb.sempre"), tr("tab.obiettivi"), tr("ad.orario")),
            modo, { modo = it }
        )
        // Times and days are edited only in schedule mode. They stay in state when the user
        // switches modes but are sent only for schedule.
        if (MODI[modo] == "schedule") {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                FieldText(from, { from = it }, tr("gen.da"), "22:00",
                    modifier = Modifier.weight(1f))
                FieldText(to, { to = it }, tr("gen.a"), "07:00",
                    modifier = Modifier.weight(1f))
            }
            Sezione(tr("gen.giorni")); DayChips(days)
        }
        // Shown for none, conditional and schedule, because permanent never sends a limit.
        if (MODI[modo] != "permanent") {
            // Tetto giornaliero; obbligatorio solo nella modalita' "none".
            Sezione(tr("gr.limite"))
            FieldText(limite, { limite = it }, tr("ad.minutiGiorno"),
                tr("ad.es30"), numeric = true)
            Muted(tr("gr.limiteHint"))
        }

        // CONSUMO DI OGGI contro il tetto.
        val lim = g.limitMin
        // The usage card needs an enabled group with a saved positive limit. It uses the stored
        // g.limitMin, not the unsaved text in the field.
        if (MODI[modo] != "permanent" && g.enabled && lim != null && lim > 0) {
            // Integer division truncates, so 1,830,000 ms is 30 minutes. With a 40-minute limit
            // pct is 0.75, which picks the middle color, and anything from 40 minutes up is
            // clamped to 1.
            val usedM = (g.usedMs / 60000).toInt()
            val pct = (usedM.toFloat() / lim).coerceIn(0f, 1f)
            val col = when { pct >= 1f -> Color(0xFFFFA4BC)
                             pct >= 0.7f -> Color(0xFFFFE7A4)
                             else -> Color(0xFFA4FFB9) }
            CardBox {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top) {
                        Text(tr("gr.oggi"), color = textPrimary,
                            fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                        Text("$usedM/$lim min", color = col, fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold, fontFamily = Mono)
                    }
                    Box(Modifier.padding(top = 10.dp).fillMaxWidth().height(8.dp)
                        .clip(RoundedCornerShape(4.dp)).background(borderCol)) {
                        // The filled part is at least 3% wide, so the bar is visible even at zero
                        // usage.
                        Box(Modifier.fillMaxHeight()
                            .fillMaxWidth(maxOf(pct, 0.03f))
                            .clip(RoundedCornerShape(4.dp)).background(col))
                    }
                }
            }
        }

        // DENTRO IL GRUPPO — campione (sample).
        if (g.sample.isNotEmpty()) {
            Sezione(tr("gr.dentro"))
            // Joins the sample names with dots. If the group is larger than the sample, the
            // remaining count is appended, e.g. size 500 with 5 samples adds 495 through gr.altri.
            Text(
                g.sample.joinToString(" · ") +
                    if (g.size > g.sample.size) "  " + tr("gr.altri", numero(g.size - g.sample.size)) else "",
                color = text2, fontSize = 12.5.sp
            )
        }
        // errore is set by the save validation or by the callbacks passed to salvaRegole and
        // disattivaGruppo.
        errore?.let { Text(it, color = Color(0xFFFFA4BC), fontSize = 13.sp) }

        // While busy, the label switches to the applying text and the button is disabled, so a
        // second save cannot start until a callback clears busy.
        PrimaryButton(
            when { busy -> tr("ad.applicando"); else -> tr("ad.salva") }, enabled = !busy,
            onClick = {
                val body = JSONObject().put("mode", MODI[modo])
                if (MODI[modo] != "permanent") limite.trim().toIntOrNull()?.takeIf { it > 0 }?.let {
                    // The limit is added only if the trimmed text parses to a positive integer, so
                    // "0", blank or non-numeric input is silently dropped.
                    body.put("limit_minutes", it)
                }
                if (MODI[modo] == "schedule") body
                    .put("from", from.trim()).put("to", to.trim())
                    .put("days", JSONArray(days.sorted()))
                if (MODI[modo] == "none" && !body.has("limit_minutes")) {
                    // "none" means limit only, so without a valid limit the save stops here. This
                    // happens before busy is set, which leaves the panel editable.
                    errore = tr("gr.serveLimite"); return@PrimaryButton
                }
                busy = true; errore = null
                scope.launch { salvaRegole(repo, name, body, onDone, { busy = it }, { errore = it }) }
            }
        )
        // Removal is offered only for an enabled group. It sets busy without clearing a previous
        // error and hands the same busy and error callbacks to disattivaGruppo.
        if (g.enabled) {
            TextButton(
                onClick = {
                    busy = true
                    scope.launch { disattivaGruppo(repo, name, onDone, { busy = it }, { errore = it }) }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text(tr("gr.togli"), color = Color(0xFFFFA4BC)) }
        }
    }
}
