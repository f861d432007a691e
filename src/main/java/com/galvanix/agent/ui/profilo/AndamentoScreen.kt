/*
 * Shows a personal progress screen with four sections: streak, usage, distraction and objectives.
 * The selected section's content appears under a row of tabs. One effect that runs once loads four
 * JSON reports through the repository into local Compose state. The list shows a spinner until
 * that effect finishes. After that, the selected tab picks which cards are built from that state.
 * Each bar chart keeps its own selected index, where -1 means no bar is selected. The small
 * private composables and fmtOre below only render or format values passed in by AndamentoScreen.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * Colour for anything tied to shields: calendar cells in shield state, the shield status text in
 * DettaglioGiorno and the filled shields in NumeriSerie.
 */
private val Blu = Color(0xFF5FB3FF)
// Sfondo di una cella scudo vuota: il colore del bordo dell'app.
private val spento get() = borderCol

/** Andamento personale: 4 voci in alto (Streak, Uso, Distrazione, Obiettivi),
 *  sotto la pagina della sezione scelta. */
@Composable
fun AndamentoScreen(start: String) {
    val ctx = LocalContext.current
    // Wrapped in remember so that recompositions reuse the same repository instead of calling get
    // again.
    val api = remember { BlockerRepository.get(ctx) }
    // The start argument is read only on first composition, because remember keeps the tab
    // afterwards. Both "uso" and "tempo" open tab 1, and any other string opens the streak tab.
    var tab by remember { mutableIntStateOf(when (start) { "uso" -> 1; "tempo" -> 1; "distrazione" -> 2; "obiettivi" -> 3; else -> 0 }) }
    // 0 streak, 1 uso, 2 distrazione, 3 obiettivi
    // uso
    var uso   by remember { mutableStateOf(emptyList<UsoGiorno>()) }
    // Chooses how each UsoGiorno is turned into a bar value in tab 1. Index 0 is minutes from ms,
    // 1 is opens and 2 is notifications.
    var metricaU by remember { mutableIntStateOf(0) }            // 0 ore, 1 aperture, 2 notifiche
    // -1 means no bar is selected. uso.getOrNull(-1) then yields null, so the cards fall back to
    // averages and the date range.
    var selU by remember { mutableIntStateOf(-1) }
    // obiettivi + streak, caricati sotto
    var obGiorni by remember { mutableStateOf(emptyList<Pair<String, Int>>()) }   // (ymd, minuti)
    var serie by remember { mutableIntStateOf(0) }
    var record by remember { mutableIntStateOf(0) }
    var scudi by remember { mutableIntStateOf(0) }
    // Only the first entry is ever shown, in the shield caption of NumeriSerie.
    var ricariche by remember { mutableStateOf(emptyList<Int>()) }
    var giorni by remember { mutableStateOf(emptyList<GiornoSerie>()) }
    // Compared by day string, not by identity. A second tap on the same calendar cell clears it
    // and hides DettaglioGiorno.
    var scelto by remember { mutableStateOf<GiornoSerie?>(null) }
    var distr by remember { mutableStateOf(emptyList<Pair<String, Long>>()) } // (ymd, distr ms)
    // Gates every section under the tab row. It becomes true after all four fetches have been
    // tried, whether or not any of them returned data.
    var caricato by remember { mutableStateOf(false) }
    var selD by remember { mutableIntStateOf(-1) }
    var selO by remember { mutableIntStateOf(-1) }   // barra obiettivi (tap → minuti)

    // With the Unit key, this block runs once while the screen stays in composition. The four
    // requests run one after another, and each writes only its own state. When fetch returns null,
    // that section is skipped. Parse errors are caught by runCatching. Fields assigned before the
    // error keep their new values, and the rest keep their empty defaults.
    LaunchedEffect(Unit) {
        api.fetch("/analytics/streak?days=120")?.let { json ->
            runCatching {
                val o = JSONObject(json)
                serie = o.optInt("serie"); record = o.optInt("record")
                scudi = o.optInt("scudi")
                // Optional array. If it is absent, the list stays empty and NumeriSerie shows the
                // plain shield caption.
                ricariche = o.optJSONArray("in_ricarica")?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList()
                giorni = o.optJSONArray("giorni")?.let { arr ->
                    (0 until arr.length()).map { i ->
                        val g = arr.getJSONObject(i)
                        // ricarica stays null when the key is absent. DettaglioGiorno then shows 0
                        // in the shield status text.
                        GiornoSerie(g.optString("day"), g.optString("stato"), g.optInt("pct"),
                            g.optBoolean("obiettivi"), g.optBoolean("blocco"),
                            if (g.has("ricarica")) g.optInt("ricarica") else null, g.optBoolean("oggi"))
                    }
                } ?: emptyList()
            }
        }
        // obiettivi mensili
        api.fetch("/conditions/report?period=month")?.let { json ->
            runCatching {
                val root = JSONObject(json)
                // Accepts per_day either inside an objectives object or at the top level of the
                // response.
                val o = root.optJSONObject("objectives") ?: root
                obGiorni = o.optJSONArray("per_day")?.let { arr ->
                    (0 until arr.length()).map { i -> arr.getJSONObject(i).let { Pair(it.optString("day"), it.optInt("minutes")) } }
                } ?: emptyList()
            }
        }
        // uso (mensile)
        api.fetch("/usage/report?period=month")?.let { json ->
            runCatching {
                val o = JSONObject(json)
                // Sorting on the day string gives chronological order for ISO dates, the format
                // LocalDate.parse expects in DettaglioGiorno. The other lists keep the order of
                // the response.
                uso = o.optJSONArray("per_day")?.let { arr ->
                    (0 until arr.length()).map { i ->
                        val g = arr.getJSONObject(i)
                        UsoGiorno(g.optString("day"), g.optLong("ms"), g.optInt("opens"), g.optInt("notifications"))
                    }.sortedBy { it.day }
                } ?: emptyList()
            }
        }
        api.fetch("/analytics/report?period=month")?.let { json ->
            runCatching {
                // If score is missing, o is null and distr stays empty, so tab 2 shows zeros and
                // no chart.
                val o = JSONObject(json).optJSONObject("score")
                distr = o?.optJSONArray("per_day")?.let { arr ->
                    (0 until arr.length()).map { i -> arr.getJSONObject(i).let { Pair(it.optString("day"), it.optLong("distracting_ms")) } }
                } ?: emptyList()
            }
        }
        caricato = true
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // The label order fixes the tab index: 0 streak, 1 usage, 2 distraction, 3 objectives.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically) {
                listOf(tr("Streak"), tr("Uso"), tr("Distrazione"), tr("Obiettivi")).forEachIndexed { i, l ->
                    val attivo = tab == i
                    Text(l, color = if (attivo) accent else text2, fontSize = 15.sp,
                        fontWeight = if (attivo) FontWeight.Bold else FontWeight.SemiBold,
                        modifier = Modifier.clickable { tab = i; selU = -1 }.padding(horizontal = 8.dp, vertical = 10.dp))
                }
            }
        }
        if (!caricato) {
            item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = accent)
                }
            }
        } else {
            when (tab) {
                0 -> {                                                // streak: numeri, calendario, dettaglio del giorno, regole
                    item { NumeriSerie(serie, record, scudi, ricariche) }
                    item {
                        CardBox {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                                // The calendar is laid out in rows of ten cells. For example, 120
                                // days give 12 full rows, and 25 days give rows of 10, 10 and 5.
                                giorni.chunked(10).forEach { riga ->
                                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                                        riga.forEach { g ->
                                            val col = when (g.stato) {
                                                "completo" -> accent
                                                "scudo" -> Blu
                                                "oggi" -> amber
                                                else -> spento
                                            }
                                            // A selected cell gets a textPrimary border. The click
                                            // toggles between selecting this day and clearing the
                                            // selection.
                                            Box(Modifier.size(22.dp).clip(RoundedCornerShape(5.dp)).background(col)
                                                .border(1.dp, if (scelto?.day == g.day) textPrimary else borderCol, RoundedCornerShape(5.dp))
                                                .clickable { if (scelto?.day == g.day) scelto = null else scelto = g })
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The detail card is added only while a day is selected, just under the
                    // calendar.
                    scelto?.let { g -> item { DettaglioGiorno(g) } }
                    item { Text(tr("an.comeScudi"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                    item { ScalaScudi() }
                    item { Text(tr("an.comeSerie"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                    item { Text(tr("an.spiegaSerie"), color = text2, fontSize = 12.5.sp) }
                }
                1 -> {                                                // uso: metrica scelta, numeri, grafico del mese
                    // Time is converted to minutes so that all three metrics share one Float
                    // scale. For example, 5,400,000 ms becomes 90f.
                    val valori = uso.map { g ->
                        when (metricaU) {
                            1 -> g.opens.toFloat()
                            2 -> g.notif.toFloat()
                            else -> g.ms / 60000f
                        }
                    }
                    // Time values are turned back into milliseconds for fmtOre, so 90f becomes
                    // 5,400,000 ms and then "1h 30m". Counts are rounded to whole numbers.
                    val fmt: (Float) -> String = { v -> if (metricaU == 0) fmtOre((v * 60000).toLong()) else v.roundToInt().toString() }
                    // Plain mean over every day of the month. It is also the threshold that
                    // colours bars amber.
                    val media = if (valori.isEmpty()) 0f else valori.sum() / valori.size
                    val ultimi = valori.takeLast(7)
                    val settimana = if (ultimi.isNotEmpty()) ultimi.sum() / ultimi.size else 0f
                    val prima = valori.dropLast(7).takeLast(7)
                    // With 10 days of data, ultimi covers days 4–10 and prima covers days 1–3.
                    // With 7 days or fewer, prima is empty, settPrima is null and the change shows
                    // "—". For example, a week average of 120 against a previous average of 100
                    // gives "+20%".
                    val settPrima = if (prima.isNotEmpty()) prima.sum() / prima.size else null
                    // variazione percentuale dell'ultima settimana rispetto alla precedente
                    val pct: (Float, Float?) -> String = { ora, prec ->
                        if (prec == null || prec == 0f) "—" else "%+d%%".format(((ora - prec) * 100 / prec).roundToInt())
                    }
                    // valori and uso share indices, so selU indexes both.
                    val sel = uso.getOrNull(selU)
                    item {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            listOf(tr("an.tempo"), tr("an.aperture"), tr("an.notifiche")).forEachIndexed { i, l ->
                                Text(l, color = if (metricaU == i) accent else text2, fontSize = 13.sp,
                                    fontWeight = if (metricaU == i) FontWeight.Bold else FontWeight.Normal,
                                    modifier = Modifier.clickable { metricaU = i }.padding(horizontal = 10.dp, vertical = 6.dp))
                            }
                        }
                    }
                    item {
                        // The first, highlighted number is the selected day's value labelled with
                        // its date, or the monthly mean when nothing is selected.
                        Numeri(listOf(
                            fmt(if (sel != null) valori[selU] else media) to (sel?.day ?: tr("an.media")),
                            fmt(settimana) to tr("an.ultimi7"),
                            pct(settimana, settPrima) to tr("an.vsPrima")
                        ))
                    }
                    if (uso.isNotEmpty()) {
                        item {
                            CardBox {
                                // Coerced to at least 1 so the height fraction never divides by
                                // zero. Heights are clamped to 0.02, so a zero day still shows a
                                // sliver that can be tapped.
                                val max = (valori.maxOrNull() ?: 0f).coerceAtLeast(1f)
                                Row(Modifier.fillMaxWidth().height(140.dp).padding(14.dp),
                                    horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
                                    // Bar colours: the selected bar is accent, bars above the
                                    // monthly mean are amber, and the rest are borderCol.
                                    valori.forEachIndexed { i, v ->
                                        Box(Modifier.weight(1f).fillMaxHeight((v / max).coerceIn(0.02f, 1f))
                                            .clip(RoundedCornerShape(2.dp))
                                            .background(if (i == selU) accent else if (v > media) amber else borderCol)
                                            .clickable { selU = if (selU == i) -1 else i })
                                    }
                                }
                                // With no selection, the caption shows the first and last day.
                                // Those come from the sorted list, and uso is known to be
                                // non-empty here.
                                Text(sel?.day ?: "${uso.first().day} – ${uso.last().day}",
                                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                                    color = text2, fontSize = 12.sp, fontFamily = Mono)
                            }
                        }
                    }
                    item { Text(tr("an.notaUso"), color = text2, fontSize = 12.sp) }
                }
                2 -> {                                              // distrazione
                    // n is at least 1, so an empty list gives a mean of 0 instead of a division
                    // error. The mean is a Long division that truncates to whole milliseconds.
                    val n = distr.size.coerceAtLeast(1)
                    val mediaD = distr.sumOf { it.second } / n
                    val ultimi7 = distr.takeLast(7).sumOf { it.second }
                    // Unlike tab 1, these are seven-day sums, not averages. A short older window
                    // is therefore compared at its smaller size.
                    val prec7 = distr.dropLast(7).takeLast(7).sumOf { it.second }
                    // Integer arithmetic truncates toward zero. For example, 3h against 4h gives
                    // (10,800,000 − 14,400,000) × 100 / 14,400,000 = −25. The value is null when
                    // the previous window sums to zero.
                    val varPct = if (prec7 > 0L) ((ultimi7 - prec7) * 100 / prec7).toInt() else null
                    val d = distr.getOrNull(selD)
                    item {
                        Numeri(listOf(
                            fmtOre(d?.second ?: mediaD) to (d?.first ?: tr("an.media")),
                            fmtOre(ultimi7) to tr("an.ultimi7"),
                            (varPct?.let { "%+d%%".format(it) } ?: "—") to tr("an.vsPrima")
                        ))
                    }
                    if (distr.isNotEmpty()) {
                        item {
                            CardBox {
                                // Same zero-safe scaling as the usage chart, done on the Long
                                // milliseconds.
                                val max = (distr.maxOfOrNull { it.second } ?: 0L).coerceAtLeast(1L)
                                Row(Modifier.fillMaxWidth().height(140.dp).padding(14.dp),
                                    horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
                                    distr.forEachIndexed { i, (_, ms) ->
                                        Box(Modifier.weight(1f).fillMaxHeight((ms.toFloat() / max).coerceIn(0.02f, 1f))
                                            .clip(RoundedCornerShape(2.dp))
                                            .background(if (i == selD) accent else if (ms > mediaD) amber else borderCol)
                                            .clickable { selD = if (selD == i) -1 else i })
                                    }
                                }
                                // The caption shows the selected day and its time, or a tap hint
                                // when nothing is selected.
                                Text(d?.let { "${it.first} · ${fmtOre(it.second)}" } ?: tr("an.toccaGiorno"),
                                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                                    color = text2, fontSize = 12.sp, fontFamily = Mono)
                            }
                        }
                    }
                    item { Text(tr("an.notaDistrazione"), color = text2, fontSize = 12.sp) }
                }
                else -> {                                             // obiettivi: minuti per giorno del mese
                    // Total minutes for the month. The values are multiplied by 60,000 below
                    // because fmtOre takes milliseconds.
                    val totMin = obGiorni.sumOf { it.second }
                    val o = obGiorni.getOrNull(selO)
                    // A selected bar adds a leading number for that day. Otherwise only the total
                    // and the count of days with at least one minute are shown.
                    if (o != null) {
                        item {
                            Numeri(listOf(
                                fmtOre(o.second * 60000L) to o.first,
                                fmtOre(totMin * 60000L) to tr("an.totale"),
                                obGiorni.count { it.second > 0 }.toString() to tr("an.giorniAttivi")
                            ))
                        }
                    } else {
                        item {
                            Numeri(listOf(
                                fmtOre(totMin * 60000L) to tr("an.totale"),
                                obGiorni.count { it.second > 0 }.toString() to tr("an.giorniAttivi")
                            ))
                        }
                    }
                    if (obGiorni.isNotEmpty()) {
                        item {
                            CardBox {
                                // An Int maximum, at least 1, so a month of all-zero days still
                                // draws slivers without dividing by zero.
                                val max = (obGiorni.maxOfOrNull { it.second } ?: 0).coerceAtLeast(1)
                                Row(Modifier.fillMaxWidth().height(140.dp).padding(14.dp),
                                    horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
                                    // Here the colour depends on any minutes being present, not on
                                    // a mean: green for active days, borderCol for the rest.
                                    obGiorni.forEachIndexed { i, (_, min) ->
                                        Box(Modifier.weight(1f).fillMaxHeight((min.toFloat() / max).coerceIn(0.02f, 1f))
                                            .clip(RoundedCornerShape(2.dp))
                                            .background(if (i == selO) accent else if (min > 0) green else borderCol)
                                            .clickable { selO = if (selO == i) -1 else i })
                                    }
                                }
                                Text(o?.let { "${it.first} · ${fmtOre(it.second * 60000L)}" } ?: tr("an.toccaGiorno"),
                                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                                    color = text2, fontSize = 12.sp, fontFamily = Mono)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Dettaglio del giorno toccato nel calendario della serie. */
@Composable
internal fun DettaglioGiorno(g: GiornoSerie) {
    // Formats the date as the full weekday plus the day of the month in the I18n.lang locale. If
    // parsing fails, the raw day string is shown.
    val data = runCatching {
        LocalDate.parse(g.day).format(DateTimeFormatter.ofPattern("EEEE d", Locale(I18n.lang)))
    }.getOrDefault(g.day)
    // Statuses other than complete, today and shield are shown as skipped. The shield status gets
    // ricarica, or 0 when it is absent.
    val stato = when (g.stato) {
        "completo" -> tr("an.statoCompleto")
        "oggi" -> tr("an.statoOggi")
        "scudo" -> tr("an.statoScudo", g.ricarica ?: 0)
        else -> tr("an.statoSaltato")
    }
    // Lists the block and objective items that apply, joined with " · ". When neither applies, a
    // single fallback text is shown.
    val cosa = listOfNotNull(
        if (g.blocco) tr("an.bloccoFatto") else null,
        if (g.obiettivi) tr("an.obiettiviPct", g.pct) else null
    ).ifEmpty { listOf(tr("an.niente")) }.joinToString(" · ")
    CardBox {
        Column(Modifier.padding(14.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Only the first character is upper-cased, because some locales give weekday names
                // in lower case.
                Text(data.replaceFirstChar { it.uppercase() }, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(stato, color = if (g.stato == "scudo") Blu else accent, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            }
            Text(cosa, modifier = Modifier.padding(top = 4.dp), color = text2, fontSize = 12.5.sp)
        }
    }
}

/** Serie attuale, record e i due scudi (pieni o in ricarica). */
@Composable
internal fun NumeriSerie(serie: Int, record: Int, scudi: Int, ricariche: List<Int>) {
    CardBox {
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(serie.toString(), color = amber, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
                Text(tr("an.diFila"), color = text2, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(record.toString(), color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
                Text(tr("an.record"), color = text2, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(Modifier.height(34.dp), horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Exactly two shield boxes are always drawn. The first scudi boxes are filled,
                    // so a value above 2 still fills only two, and 0 or less fills none.
                    for (i in 0 until 2) {
                        val pieno = i < scudi
                        Box(Modifier.size(24.dp).clip(RoundedCornerShape(7.dp))
                            .background(if (pieno) Blu.copy(alpha = 0.15f) else spento)
                            .border(1.dp, if (pieno) Blu else borderCol, RoundedCornerShape(7.dp)),
                            contentAlignment = Alignment.Center) {
                            if (pieno) {
                                Icon(Icons.Default.Shield, null, Modifier.size(14.dp), tint = Blu)
                            }
                        }
                    }
                }
                // Only the first recharge value is shown in the caption.
                Text(if (ricariche.isNotEmpty()) tr("an.scudiRicarica", ricariche.first()) else tr("an.scudi"),
                    color = text2, fontSize = 12.sp)
            }
        }
    }
}

/** Tabella: percentuale del giorno → effetto sullo scudo. */
@Composable
internal fun ScalaScudi() {
    // A fixed table. It is not computed from the loaded data.
    val righe = listOf(
        "≥ 90%" to tr("an.abbuono"),
        "70–89%" to tr("an.torna", 1),
        "50–69%" to tr("an.torna", 2),
        "30–49%" to tr("an.torna", 3),
        "10–29%" to tr("an.torna", 4),
        "< 10%" to tr("an.torna", 7)
    )
    CardBox {
        Column {
            righe.forEachIndexed { i, (soglia, effetto) ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween) {
                    // Colour by row: the first row is green, rows 1–2 are accent, and the lower
                    // rows are amber.
                    Text(soglia, color = if (i == 0) green else if (i < 3) accent else amber,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
                    Text(effetto, color = text2, fontSize = 13.sp)
                }
            }
        }
    }
}

/** Millisecondi come "Xh Ym" (o solo "Ym" sotto l'ora). */
internal fun fmtOre(ms: Long): String {
    // Integer division drops leftover seconds. For example, 5,400,000 ms is 90 minutes, giving "1h
    // 30m", and 59,999 ms gives "0m".
    val min = ms / 60000
    return if (min >= 60) "${min / 60}h ${min % 60}m" else "${min}m"
}

/** Riga di numeri (valore, etichetta); il primo valore è evidenziato. */
@Composable
internal fun Numeri(v: List<Pair<String, String>>) {
    // Takes any number of pairs and spaces them evenly. Only the value at index 0 is drawn in
    // amber.
    CardBox {
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.SpaceAround) {
            v.forEachIndexed { i, (valore, etichetta) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(valore, color = if (i == 0) amber else textPrimary, fontSize = 22.sp,
                        fontWeight = FontWeight.Bold, fontFamily = Mono)
                    Text(etichetta, color = text2, fontSize = 12.sp)
                }
            }
        }
    }
}
