/*
 * Draws the statistics screen: a two-tab switch picks between the usage view and a report view,
 * and the rest of the code builds the report and its widgets. The report reads many flows from
 * RapportoViewModel and the insights flow from UtilizzoViewModel. Whenever the shared UsagePeriod
 * changes, it pushes the same period to both models. Its LazyColumn adds items only when their
 * data allows: score card, score chart, insights, distraction and session summaries, day bars,
 * categories with loading, offline and empty fallbacks, and reasons. Helpers map a 0–100 value to
 * a colour, draw clamped proportional bars, format minutes and reduce an ISO date to a one-letter
 * weekday.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.obiettivi.ObCategories
import com.galvanix.agent.ui.theme.*
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/* Statistiche: due viste (segmented), Utilizzo e Rapporto. */

@Composable
fun StatisticheScreen(onOpenCosa: () -> Unit, onOpenDetail: () -> Unit) {
    // Tab index: 0 shows the usage view and any other value shows the report. It is held with
    // remember, so it survives recomposition but is not saved across a rebuilt activity.
    var view by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 6.dp)) {
            // The control receives the labels, the current index and a callback that writes the
            // tapped index back into view.
            SegmentedControl(listOf(tr("st.tabUtilizzo"), tr("st.tabRapporto")), view, { view = it })
        }
        // Only one of the two screens is composed at a time, chosen by the index.
        if (view == 0) UtilizzoScreen(onOpenCosa = onOpenCosa, onOpenDetail = onOpenDetail)
        else RapportoScreen()
    }
}

@Composable
fun RapportoScreen(model: RapportoViewModel = viewModel()) {
    // Utilizzo condivide il periodo via UsagePeriod: ne osserviamo i cambi.
    val uvm: UtilizzoViewModel = viewModel()
    val utilInsights by uvm.insights.collectAsStateWithLifecycle()
    // The effect runs on first composition and runs again whenever any of the three keys differs
    // from the previous composition. Both models receive identical arguments, so the report and
    // the insights always describe the same period.
    LaunchedEffect(UsagePeriod.api, UsagePeriod.start, UsagePeriod.end) {
        model.applyPeriod(UsagePeriod.api, UsagePeriod.start, UsagePeriod.end); uvm.applyPeriod(UsagePeriod.api, UsagePeriod.start, UsagePeriod.end)
    }
    val busy by model.loading.collectAsStateWithLifecycle()
    val offline by model.offline.collectAsStateWithLifecycle()
    // Several flows are kept as State objects rather than delegated values, so the State itself is
    // handed to the item composables that read it.
    val streak = model.streak.collectAsStateWithLifecycle()
    val totalSessions = model.totalSessions.collectAsStateWithLifecycle()
    val totalMinutes = model.totalMinutes.collectAsStateWithLifecycle()
    val cats by model.cats.collectAsStateWithLifecycle()
    val days by model.days.collectAsStateWithLifecycle()
    val score by model.score.collectAsStateWithLifecycle()
    // dayScores is used both ways: the State goes to the chart, and the delegated value feeds the
    // selection logic here.
    val dayScoresState = model.dayScores.collectAsStateWithLifecycle()
    val dayScores by dayScoresState
    val distrMin = model.distractingMin.collectAsStateWithLifecycle()
    val pickupsAvg = model.pickupsAvg.collectAsStateWithLifecycle()
    val reasons = model.reasons.collectAsStateWithLifecycle()
    // Giorno scelto nel grafico dei punteggi; si azzera quando cambiano i dati.
    val selPunteggioState = remember(dayScores) { mutableStateOf<String?>(null) }
    // Holds the chosen day string, or null when nothing is chosen.
    val selPunteggio by selPunteggioState
    // selDay is null when nothing is selected or when the chosen day is not in the current list.
    val selDay = dayScores.firstOrNull { it.day == selPunteggio }

    LazyColumn(Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {

        item { UsagePeriodBar() }

        // The score card item exists only while the model exposes a non-null score.
        score?.let { sc -> item { ScoreCardItem(selDay, sc)(this) } }

        // The chart needs at least two days and at least one non-null score. For example, three
        // days that all have null scores produce no chart.
        if (dayScores.size > 1 && dayScores.any { it.score != null }) item { ScoreChartItem(selDay, selPunteggioState, dayScoresState)(this) }

        utilInsights?.let { insightsSection(it) }

        // This uses the same non-null score condition that gates the reasons section below.
        if (score != null) item { RapportoDistrazioniItem(distrMin, pickupsAvg) }

        // Streak + totali
        item { RapportoSessioniItem(streak, totalSessions, totalMinutes) }

        // Grafico a barre per giorno (minuti)
        if (days.size > 1) {
            // Day bars appear only with more than one day, since a single bar would always fill
            // the full height.
            item { Sezione(tr("st.perGiorno")) }
            // Tapping a bar passes that day's string to RapportoDaySelected.
            item { CardBox { Box(Modifier.padding(16.dp)) { DayBars(days, RapportoDaySelected) } } }
        }

        // Per categoria
        item { Sezione(tr("st.perCategoria")) }
        when {
            // Branch order matters. With no categories, loading wins over offline, and offline
            // wins over plain empty. A non-empty list is shown even while busy or offline.
            cats.isEmpty() && busy -> item { Text(tr("st.caricamento"), color = text3, fontSize = 12.sp, modifier = Modifier.padding(vertical = 8.dp)) }
            cats.isEmpty() && offline -> item { Text(tr("st.nonRaggiungibile"), color = text2, fontSize = 12.5.sp, modifier = Modifier.padding(vertical = 8.dp)) }
            cats.isEmpty() -> item { Text(tr("st.vuoto"), color = text2, fontSize = 12.5.sp, modifier = Modifier.padding(vertical = 8.dp)) }
            else -> items(cats, key = { it.category }) { c -> CatRow(c) }
        }

        // Perché apri il telefono
        if (score != null) {
            item { Sezione(tr("st.perche")) }
            // The reasons State is read here only to choose between the empty message and the
            // card.
            if (reasons.value.isEmpty()) item { Text(tr("st.nessunMotivo"), color = text3, fontSize = 11.5.sp, modifier = Modifier.padding(vertical = 8.dp)) }
            else item { ReasonsCardItem(reasons)(this) }
        }
    }
}

/* Colore verde (alto) / ambra (medio) / rosso (basso) dal valore 0–100. */
internal fun scoreColor(v: Int?): Color = when {
    // Thresholds: below 40 is red, 40 to 69 is amber and 70 or above is green. For example, 39
    // gives red, 40 gives amber and 70 gives green.
    v == null -> text3
    v < 40 -> Color(0xFFE5675F)
    v < 70 -> Color(0xFFE0A93B)
    else -> Color(0xFF4CC38A)
}

@Composable
internal fun ScoreCard(s: RapportoViewModel.Score, giornoScelto: String? = null) {
    CardBox {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            Text(tr("st.concentrazione"), color = text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.Bottom) {
                // A null score shows a dash instead of a number.
                Text(s.value?.toString() ?: "–", color = scoreColor(s.value), fontSize = 44.sp, fontFamily = Mono, fontWeight = FontWeight.Bold)
                Text(" /100", color = text3, fontSize = 15.sp, modifier = Modifier.padding(bottom = 9.dp))
            }
            val v = s.value
            // Label precedence: a chosen day overrides everything, then comes the missing score,
            // then the relative today case. In that case 58 or more reads better than usual, 42 or
            // less reads worse, and 43 to 57 reads as usual; a score of 50 gives as usual.
            val label = giornoScelto ?: when {
                v == null -> tr("st.nessunPunteggio")
                s.isToday && s.relative -> {   // condizioni attuali vs la tua normalità
                    val giudizio = when { v >= 58 -> tr("st.meglioSolito"); v <= 42 -> tr("st.peggioSolito"); else -> tr("st.comeSolito") }
                    val live = s.finoAlle?.let { " · " + tr("st.finoAlle", it) } ?: ""
                    giudizio + live
                }
                s.isToday -> tr("st.punteggioOggi")
                else -> tr("st.punteggioMedio")
            }
            Text(label, color = text2, fontSize = 12.sp)
            if (s.isToday && !s.relative && v != null) {
                // Remaining baseline days are 7 minus baseDays, never below 1. baseDays 5 gives 2,
                // and baseDays 7 or more gives 1.
                Text(tr("st.ancoraGiorni", (7 - s.baseDays).coerceAtLeast(1)), color = text3, fontSize = 11.5.sp)
            }
            s.trendPct?.let { t ->
                Spacer(Modifier.height(4.dp))
                // A zero or positive trend uses the up text in green (80 maps to green). A
                // negative trend uses the down text in red (10 maps to red). t is passed with its
                // sign.
                Text(if (t >= 0) tr("st.trendSu", t) else tr("st.trendGiu", t),
                    color = scoreColor(if (t >= 0) 80 else 10), fontSize = 12.sp)
            }
            Spacer(Modifier.height(14.dp))
            // Objectives pass no delta, so their delta column stays blank.
            CompBar(tr("st.compObiettivi"), s.objectives)
            CompBar(tr("st.compDistrazione"), s.distraction, deltaPct = s.deltaDistr)
            CompBar(tr("st.compPickup"), s.pickups, deltaPct = s.deltaPk)
            if (s.relative) Text(tr("st.notaRelativo"),
                color = text3, fontSize = 11.5.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

@Composable
private fun CompBar(label: String, v: Int?, deltaPct: Int? = null) {
    // A null component draws no row at all.
    if (v == null) return
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = text2, fontSize = 12.sp, modifier = Modifier.width(96.dp))
        Box(Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(borderCol)) {
            // The fill fraction is v/100 clamped to 0.02..1. A value of 0 still shows a 2% sliver,
            // and anything over 100 fills the track.
            Box(Modifier.fillMaxHeight().fillMaxWidth((v / 100f).coerceIn(0.02f, 1f))
                .clip(RoundedCornerShape(4.dp)).background(scoreColor(v)))
        }
        // Fixed widths of 34dp for the number and 46dp for the delta keep columns aligned across
        // rows. A delta of -12 shows "−12%" with a minus sign character, 0 shows "0%", and null
        // leaves an empty cell of the same width.
        Text(v.toString(), color = textPrimary, fontSize = 12.sp, fontFamily = Mono,
            modifier = Modifier.width(34.dp).padding(start = 8.dp))
        // Variazione percentuale: positiva (peggio) in rosso, negativa o nulla in verde.
        Text(deltaPct?.let { (if (it > 0) "+" else if (it < 0) "−" else "") + abs(it) + "%" } ?: "",
            color = scoreColor(if ((deltaPct ?: 0) <= 0) 80 else 10), fontSize = 11.5.sp, fontFamily = Mono,
            modifier = Modifier.width(46.dp))
    }
}

/* Riga «perché» (motivo + barra proporzionale alla quota). */
@Composable
internal fun ReasonRow(reason: String, count: Int, frac: Float) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The reason label has a fixed 120dp width and one line with an ellipsis, so the bars
        // start at the same x in every row.
        Text(reason, color = textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(120.dp))
        Box(Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(borderCol)) {
            // frac comes from the caller and is clamped to 0.03..1, so a tiny share still shows a
            // visible sliver.
            Box(Modifier.fillMaxHeight().fillMaxWidth(frac.coerceIn(0.03f, 1f))
                .clip(RoundedCornerShape(4.dp)).background(accent))
        }
        Text(count.toString(), color = text2, fontSize = 12.sp, fontFamily = Mono,
            modifier = Modifier.width(36.dp).padding(start = 8.dp))
    }
}

@Composable
internal fun Metric(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The value sits above its label, with both centred in the column.
        Text(value, color = textPrimary, fontSize = 22.sp, fontFamily = Mono, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(label, color = text2, fontSize = 12.sp)
    }
}

@Composable
private fun CatRow(c: RapportoViewModel.CatStat) {
    // An unknown category gives a null descriptor, which means a neutral tile background and no
    // icon.
    val d = ObCategories.get(c.category)
    CardBox {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(d?.bg ?: borderCol),
                contentAlignment = Alignment.Center) {
                d?.let { Icon(it.icon, null, Modifier.size(18.dp), tint = it.color) }
            }
            Spacer(Modifier.width(12.dp))
            Text(c.label, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Column(horizontalAlignment = Alignment.End) {
                Text(fmtMin(c.minutes), color = accent, fontSize = 13.sp, fontFamily = Mono)
                // The singular text is used only for exactly one session. Zero and larger counts
                // use the plural.
                Text(if (c.sessions == 1) tr("st.unaSessione") else tr("st.nSessioni", c.sessions), color = text2, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun DayBars(days: List<RapportoViewModel.DayStat>, onDay: (String) -> Unit) {
    // The maximum is forced to at least 1, so an empty list or all-zero days never divide by zero.
    val maxMin = (days.maxOfOrNull { it.minutes } ?: 0).coerceAtLeast(1)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
        days.forEach { d ->
            val frac = (d.minutes.toFloat() / maxMin).coerceIn(0f, 1f)
            Column(Modifier.weight(1f).clickable { onDay(d.day) }, verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.height(90.dp).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    // Bar height is minutes over the maximum. With a maximum of 120, a 30-minute
                    // day gives 0.25, or 22.5dp of the 90dp column. Zero-minute days get a grey 2%
                    // stub instead.
                    Box(Modifier.fillMaxWidth(0.7f).fillMaxHeight(if (d.minutes > 0) frac else 0.02f)
                        .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                        .background(if (d.minutes > 0) accent else borderCol))
                }
                Spacer(Modifier.height(5.dp))
                // Each column's label is the one-letter weekday of its ISO day string.
                Text(weekday(d.day), color = text3, fontSize = 10.sp, maxLines = 1)
            }
        }
    }
}

internal fun fmtMin(m: Int): String = when {
    // Examples: 0 or negative gives "0m", 45 gives "45m", 120 gives "2h" and 135 gives "2h 15m".
    m <= 0 -> "0m"
    m < 60 -> "${m}m"
    else -> "${m / 60}h" + if (m % 60 == 0) "" else " ${m % 60}m"
}

/**
 * The day is parsed as yyyy-MM-dd, formatted as an abbreviated weekday and cut to its first letter
 * in upper case. Monday gives "L" in Italian and "M" in English. Any parse or format failure
 * returns an empty string.
 */
internal fun weekday(iso: String): String = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).parse(iso)!!.let {
        // Only "en" selects English; every other language value falls back to Italian.
        val loc = if (I18n.lang == "en") Locale.ENGLISH else Locale.ITALY
        SimpleDateFormat("EE", loc).format(it).take(1).uppercase(Locale.ROOT) } } catch (e: Exception) { "" }
