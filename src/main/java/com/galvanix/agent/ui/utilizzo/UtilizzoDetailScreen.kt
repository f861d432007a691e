/*
 * Shows usage detail for the app or site held in the view model's detail flow. It fetches that
 * entry's statistics for the period in UsagePeriod, which the list shares, and shows them as four
 * figures plus a per-day bar chart. Changing the app or the period restarts the fetch and clears
 * the tapped day. parseAppStat turns the reply into AppStat, DayBars scales the bars to the
 * largest day, and dayLabel formats the tapped day for the section heading. Tapping a bar stores
 * its index in selDay, which switches the time figure and the heading to that day.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.IconAvatar
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Any JSON error, including a per_day element that is not an object, is caught by runCatching and
 * yields null. Missing numeric fields default to zero, and a missing per_day array gives an empty
 * list.
 */
private fun parseAppStat(body: String): AppStat? = runCatching {
    val o = JSONObject(body)
    val arr = o.optJSONArray("per_day")
    val perDay = if (arr == null) emptyList() else (0 until arr.length()).map { i ->
        val x = arr.getJSONObject(i)
        // Each element becomes a (day, ms) pair, in the same order as the server's array.
        x.optString("day") to x.optLong("ms", 0L)
    }
    AppStat(
        totalMs = o.optLong("total_ms", 0L),
        avgMs = o.optLong("avg_ms", 0L),
        sessions = o.optInt("sessions", 0),
        streak = o.optInt("streak_days", 0),
        perDay = perDay,
    )
}.getOrNull()

/** Dettaglio di un'app: card app, picker periodo CONDIVISO, tempo speso, grafico a
 *  barre giornaliere, statistiche e due azioni (aggiungi limite / nascondi).
 *  Il periodo è [UsagePeriod] (condiviso con la lista), quindi coerente. */
@Composable
fun UtilizzoDetailScreen(
    vm: UtilizzoViewModel = viewModel(),
    onDone: () -> Unit = {},
    onOpenApp: (String) -> Unit = {},
) {
    val sel = vm.detail.collectAsStateWithLifecycle().value
    // With no selection, only the placeholder is composed and nothing is fetched.
    if (sel == null) { Muted(tr("ut.nessunaVoce"), modifier = Modifier.padding(16.dp)); return }

    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()

    // Periodo scelto (condiviso con la lista): rileggiamo da [UsagePeriod].
    val periodApi = UsagePeriod.api
    val periodStart = UsagePeriod.start
    val periodEnd = UsagePeriod.end

    // I dati si ricaricano quando cambia l'app O il periodo.
    var stat by remember { mutableStateOf<AppStat?>(null) }
    var loading by remember { mutableStateOf(true) }
    LaunchedEffect(sel.pkg, periodApi, periodStart, periodEnd) {
        // The effect restarts on any key change and cancels the fetch already running. stat is not
        // cleared, so the previous figures stay on screen until the new reply arrives.
        loading = true
        // The pkg value is URL-encoded, so a period value of week gives "?pkg=com.x&period=week".
        // The start/end form is used only for custom with a non-null start; otherwise
        // period=custom is sent.
        val q = "?pkg=${URLEncoder.encode(sel.pkg, "UTF-8")}" +
            if (periodApi == "custom" && periodStart != null) "&start=$periodStart&end=$periodEnd"
            else "&period=$periodApi"
        // A null reply or a failed parse leaves stat null, which renders as all-zero figures once
        // loading ends.
        stat = repo.fetch("/usage/app$q")?.let { parseAppStat(it) }
        loading = false
    }
    // Giorno tappato nel grafico (indice), -1 = totale del periodo.
    var selDay by remember(sel.pkg, periodApi, periodStart, periodEnd) { mutableStateOf(-1) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {

        // 1 · Card app.
        CardBox {
            Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                IconAvatar(sel.icon, sel.label)
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(sel.label, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(sel.pkg, color = text2, fontSize = 11.sp, fontFamily = Mono, maxLines = 1)
                }
            }
        }

        // 2 · Selettore periodo (stesso controllo della lista).
        PeriodPicker(periodApi, periodStart, periodEnd, SetUsagePeriodPreset, SetUsagePeriodCustom)

        // 3 · Dati del periodo + grafico + statistiche.
        if (loading && stat == null) {
            // The loading text appears only on the first load; later reloads keep showing the old
            // data.
            Muted(tr("ud.caricamento"))
        } else {
            // This zero fallback keeps the layout in place when there is no data.
            val s = stat ?: AppStat(0L, 0L, 0, 0, emptyList())
            // When selDay is -1, or the index falls outside a shorter reloaded list, getOrNull
            // returns null and the period total is shown.
            val selPair = s.perDay.getOrNull(selDay)
            CardBox {
                Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
                    // Only the time figure follows the tapped day. Average, sessions and streak
                    // always cover the whole period.
                    Stat(fmt(selPair?.second ?: s.totalMs), tr("ut.tempo"))
                    Stat(fmt(s.avgMs), tr("ud.mediaGiorno"))
                    Stat("${s.sessions}", tr("ud.sessioni"))
                    Stat("${s.streak}", tr("ud.giorniConsecutivi"))
                }
            }
            // The chart and its heading appear only when there are at least two days to compare.
            if (s.perDay.size > 1) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically) {
                    // The heading shows the tapped day's formatted date, or the generic per-day
                    // title when no day is tapped.
                    Sezione(selPair?.let { dayLabel(it.first) } ?: tr("ud.perGiorno"))
                    Text(if (selDay >= 0) tr("ut.ritocca") else tr("ut.toccaBarra"),
                        color = text3, fontSize = 11.sp)
                }
                CardBox { Column(Modifier.padding(16.dp)) {
                    // A tap stores the bar's index. Tapping the same bar again stores the same
                    // index, so the selection stays.
                    DayBars(s.perDay, selDay, onBar = { selDay = it })
                } }
            }
        }

        // 4 · Azioni (i siti non sono applicazioni → niente limite).
        if (!sel.isSite) {
            Sezione(tr("ad.limiteUso"))
            // The row's click handler is built by OpenAppToAddLimit from the scope, repository,
            // selection, context and navigation callback.
            CardBox { Row(Modifier.fillMaxWidth()
                .clickable(onClick = OpenAppToAddLimit(scope, repo, sel, ctx, onOpenApp))
                .padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(tr("ud.aggiungiLimite"), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Text(tr("ud.limiteSub"), color = text2, fontSize = 12.5.sp,
                        modifier = Modifier.padding(top = 1.dp))
                }
                // The arrow is decorative, so it has no content description.
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.width(18.dp), tint = text3)
            } }
        }
        // Nascondi: bottone bordato.
        Box(Modifier.fillMaxWidth()
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
            .border(1.dp, borderCol, androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
            .clickable { vm.hide(sel); onDone() }
            .padding(vertical = 13.dp), contentAlignment = Alignment.Center) {
            // Hiding goes through the view model, and then onDone lets the caller leave the
            // screen.
            Text(tr("ut.nascondi"), color = text2, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A headline figure in monospace with its caption below, centred so the four columns line up.
 */
@Composable
private fun Stat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontFamily = Mono, fontWeight = FontWeight.Bold, fontSize = 19.sp)
        Spacer(Modifier.height(3.dp))
        Text(label, color = text2, fontSize = 11.sp)
    }
}

/** Una barra per giorno del periodo; tappando si seleziona (tinta diversa) e i numeri
 *  sopra mostrano il totale di quel giorno. */
@Composable
private fun DayBars(perDay: List<Pair<String, Long>>, sel: Int, onBar: (Int) -> Unit) {
    // This is the tallest day. The floor of 1 keeps the division in the bar heights from dividing
    // by zero on an empty list or an all-zero period.
    val maxV = (perDay.maxOfOrNull { it.second } ?: 1L).coerceAtLeast(1L)
    Row(Modifier.fillMaxWidth().height(90.dp), horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom) {
        // Heights are relative to the maximum: a 30-minute day against a 60-minute maximum gives
        // frac 0.5.
        perDay.forEachIndexed { i, (_, ms) ->
            val frac = (ms.toFloat() / maxV).coerceIn(0f, 1f)
            // The first matching branch wins, so a zero-time day stays grey even when tapped. Once
            // a day is selected, the other bars are dimmed.
            val color = when {
                ms <= 0L -> borderCol
                i == sel -> Color(0xFFC9BCFF)          // selezionata
                sel >= 0 -> accent.copy(alpha = 0.28f) // altre, attenuate
                else -> accent
            }
            // Each column takes equal width and full height and is clickable over its whole
            // height, so short bars are easy to tap.
            Column(modifier = Modifier.weight(1f).fillMaxHeight().clickable { onBar(i) },
                verticalArrangement = Arrangement.Bottom) {
                // A zero day still gets a 2% sliver, so every day stays visible and aligned.
                Box(Modifier.fillMaxWidth().fillMaxHeight(if (frac == 0f) 0.02f else frac)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                    .background(color))
            }
        }
    }
}

/** "yyyy-MM-dd" → "14 lug" nella lingua corrente. */
private fun dayLabel(iso: String): String = runCatching {
    // The US locale keeps the numeric date parse independent of the device locale. A null or
    // failed parse falls back to the raw string through getOrElse.
    val d = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(iso)!!
    // The month abbreviation uses the app's current I18n language, not the system locale.
    java.text.SimpleDateFormat("d MMM", java.util.Locale(com.galvanix.agent.ui.i18n.I18n.lang)).format(d)
}.getOrElse { iso }
