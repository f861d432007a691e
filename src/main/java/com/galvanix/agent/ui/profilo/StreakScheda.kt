/*
 * Turns the server's streak JSON into a `DatiStreak` and draws it as a card in a dialog: a header
 * with the run and the shields, and a month calendar of day rings. `StreakScheda` fetches once,
 * parses with `parseStreak`, and shows loading text until `dati` is set; then it passes the data
 * to `TestaStreak` and `CalendarioAnelli`. `CalendarioAnelli` builds a day-to-entry map and a
 * fire-level map from the list and gives one cell at a time to `AnelloGiorno`. That function draws
 * a flame for "completo" days and a progress ring for every other state. All mutable state
 * (`dati`, `mese`, `fumetto`) is local Compose state inside the composable that owns it.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import org.json.JSONObject

/** Verde del "completo". */
private val Verde = Color(0xFFA4FFB9)

/** Verde chiaro: giornata con obiettivi aggiuntivi non completati. */
private val VerdeChiaro = Color(0xFFA8E8C8)

/** Blu dello scudo. */
private val Blu = Color(0xFF5FB3FF)

/** Rosso del "saltato". */
private val Rosso = Color(0xFFFFA4BC)

/** Colori della fiamma nella testa della scheda. */
private val Fuoco1 = Color(0xFFFF9A3C)   // arancio
private val Fuoco2 = Color(0xFFFFCF5A)   // ambra (testo della serie sul tema scuro)

/** I 14 fuochi (path SVG letti al primo uso); null se un path non si legge. */
private val pathFuoco: List<androidx.compose.ui.graphics.Path?> by lazy {
    FiammeStreak.PATHS.map { d -> runCatching { PathParser().parsePathString(d).toPath() }.getOrNull() }
}

/** Colore della traccia degli anelli: il bordo del tema. */
private val traccia: Color
    get() = borderCol

/** Stato del server → dati della scheda streak. */
fun parseStreak(b: String): DatiStreak? = runCatching {
    val r = JSONObject(b)
    val arr = r.optJSONArray("giorni")
    // A missing "giorni" array gives a length of 0, so the range is empty and `arr!!` is never
    // reached. Missing fields in an entry take the `opt*` defaults: "" for strings, 0 for numbers,
    // false for booleans.
    val giorni = (0 until (arr?.length() ?: 0)).map { i ->
        val g = arr!!.getJSONObject(i)
        GiornoStreak(
            day = g.optString("day"),
            stato = g.optString("stato"),
            pct = g.optInt("pct"),
            obiettivi = g.optBoolean("obiettivi"),
            blocco = g.optBoolean("blocco"),
            // "ricarica" può mancare: allora null
            ricarica = if (g.has("ricarica")) g.optInt("ricarica") else null,
            oggi = g.optBoolean("oggi"),
        )
    }
    val arrRic = r.optJSONArray("in_ricarica")
    // `getInt` throws on a non-numeric element, and that throw turns the whole parse into null
    // through the outer `runCatching`.
    val ricariche = (0 until (arrRic?.length() ?: 0)).map { arrRic!!.getInt(it) }
    DatiStreak(
        serie = r.optInt("serie"),
        record = r.optInt("record"),
        scudi = r.optInt("scudi"),
        giorni = giorni,
        ricariche = ricariche,
    )
}.getOrNull()

/** La stellina in coordinate path (centro x,y, raggio r: quattro punte arrotondate). */
private fun scintilla(cx: Float, cy: Float, r: Float): androidx.compose.ui.graphics.Path {
    val p = androidx.compose.ui.graphics.Path()
    p.moveTo(cx, cy - r * 1.6f)
    p.quadraticBezierTo(cx + r * .25f, cy - r * .25f, cx + r * 1.6f, cy)
    p.quadraticBezierTo(cx + r * .25f, cy + r * .25f, cx, cy + r * 1.6f)
    p.quadraticBezierTo(cx - r * .25f, cy + r * .25f, cx - r * 1.6f, cy)
    p.quadraticBezierTo(cx - r * .25f, cy - r * .25f, cx, cy - r * 1.6f)
    p.close()
    return p
}

/** Il livello-fuoco di ogni giorno: +1 a ogni completo o scudo, il saltato riparte da zero;
 *  gli altri stati non cambiano il livello e non entrano nella mappa. */
fun livelliFuoco(giorni: List<GiornoStreak>): Map<String, Int> {
    val out = HashMap<String, Int>()
    var livello = 0
    for (g in giorni.sortedBy { it.day }) {
        when (g.stato) {
            "completo", "scudo" -> { livello += 1; out[g.day] = livello }
            "saltato" -> livello = 0
            // "oggi" e gli altri stati non cambiano il livello
        }
    }
    return out
}

/**
 * Draws one calendar cell of size `lato`. "completo" takes a separate flame branch and returns
 * early; every other state, and null, is drawn as a track ring with an optional arc and badges.
 */
@Composable
fun AnelloGiorno(
    numero: Int,
    g: GiornoStreak?,
    selezionato: Boolean = false,
    livello: Int = 0,
    lato: androidx.compose.ui.unit.Dp = 40.dp,
    onClick: (() -> Unit)? = null,
) {
    // "oggi" = giornata in corso: anello tratteggiato, mai la tacca rossa di "saltato"
    val oggiInCorso = g?.stato == "oggi"

    // Completo: il giorno è disegnato come il fuoco del livello raggiunto
    if (g?.stato == "completo") {
        // Turns the level into an index from 0 to 13. A missing level (0) maps to index 0, and
        // anything above 14 is clamped to 13.
        val li = livello.coerceIn(1, 14) - 1
        val col = Color(FiammeStreak.COLORI[li])
        Box(
            (if (onClick != null) Modifier.size(lato).clip(CircleShape).clickable(onClick = onClick) else Modifier.size(lato)),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.size(lato * 0.95f)) {
                // The flame paths and the coordinates below live in a 38-unit box. Scaling by
                // width/38 from the origin fits that box to the canvas, and the centre is at (19,
                // 19).
                val s = size.width / 38f
                withTransform({ scale(s, s, pivot = Offset.Zero) }) {
                    // Gradiente verticale dalla punta alla base; senza path, colore pieno
                    val grad = pathFuoco[li]?.let {
                        Brush.verticalGradient(
                            listOf(Color(FiammeStreak.PUNTE[li]), Color(FiammeStreak.BASI[li])),
                            startY = -8f, endY = 19f,
                        )
                    }
                    // When the path for this level failed to parse, no flame is drawn at all; only
                    // the ring and the digit below remain.
                    pathFuoco[li]?.let { drawPath(it, grad ?: SolidColor(col)) }
                    // All'ultimo livello si aggiungono le scintille
                    if (li == 13) FiammeStreak.SCINTILLE.forEach { (x, y, r) ->
                        drawPath(scintilla(x, y, r), Color(0xFFFFE27A))
                    }
                    // A disc of radius 15 in the card colour hides the middle of the flame so the
                    // white day number stays readable. The stroke ring drawn over its edge takes
                    // the flame's gradient, or `col` when there is no path.
                    val c = Offset(19f, 19f)
                    // Buco nel fuoco per la cifra: cerchio pieno del colore della card
                    drawCircle(color = card, radius = 15f, center = c)
                    drawCircle(brush = grad ?: SolidColor(col), radius = 15f, center = c, style = Stroke(width = 4f))
                    // Radius 19 is half the 38-unit box, so the selection outline touches the
                    // canvas edge.
                    if (selezionato) drawCircle(color = textPrimary, radius = 19f, center = c, style = Stroke(width = 1f))
                }
            }
            Text(
                numero.toString(),
                color = textPrimary,
                fontSize = (11 * lato.value / 40f).sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The early return keeps completed days from also getting the ring drawing below.
        return
    }

    // Picks the arc colour, the fraction of a full turn, and whether the base ring is dashed. Only
    // a shield day with pct ≤ 0 is dashed, and days with no data or other states get no arc.
    val (colore, progresso, tratteggiato) = when {
        g == null -> Triple(traccia, 0f, false)
        g.stato == "completo" ->
            // Verde chiaro se c'erano obiettivi e la giornata non è arrivata al 100%
            Triple(if (g.obiettivi && g.pct < 100) VerdeChiaro else Verde, 1f, false)
        // Example: a shield day with pct 40 gives a progress of 0.4, which is a 144° blue arc. A
        // pct of 0 gives no arc and a dashed blue ring. Values outside 0–100 are clamped.
        g.stato == "scudo" -> Triple(Blu, (g.pct / 100f).coerceIn(0f, 1f), g.pct <= 0)
        // Oggi: arco della percentuale nel colore neutro
        oggiInCorso -> Triple(text2, (g.pct / 100f).coerceIn(0f, 1f), false)
        else -> Triple(traccia, 0f, false) // saltato/vuoto: anello sfumato
    }
    Box(
        // Anello (lato×0,9) con il numero al centro
        (if (onClick != null) Modifier.size(lato).clip(CircleShape).clickable(onClick = onClick) else Modifier.size(lato)),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(lato * 0.9f)) {
            // The stroke scales with `lato` in the same way as the font: 4dp at 40dp, and 4.6dp at
            // 46dp.
            val sw = 4.dp.toPx() * lato.value / 40f
            // Half a stroke is taken off each side so the stroke, which is centred on the circle's
            // radius, stays inside the canvas.
            val rEff = (minOf(size.width, size.height) - sw) / 2f
            val tl = Offset(center.x - rEff, center.y - rEff)
            val s = androidx.compose.ui.geometry.Size(rEff * 2, rEff * 2)
            val tratto = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx()))
            // "oggi" is checked first, so today always shows the grey dashed ring. The
            // `tratteggiato` case can only come from a shield day.
            if (oggiInCorso) {
                // Oggi = anello d'attesa tratteggiato
                drawCircle(color = text3, radius = rEff, style = Stroke(width = 1.5.dp.toPx(), pathEffect = tratto))
            } else if (tratteggiato) {
                drawCircle(color = Blu, radius = rEff, style = Stroke(width = 1.5.dp.toPx(), pathEffect = tratto))
            } else {
                drawCircle(color = traccia, radius = rEff, style = Stroke(width = sw))
            }
            if (progresso > 0f) {
                // The arc starts at 12 o'clock (−90°) and runs clockwise over the base ring, with
                // rounded ends.
                drawArc(
                    color = colore,
                    startAngle = -90f,
                    sweepAngle = 360f * progresso,
                    useCenter = false,
                    topLeft = tl,
                    size = s,
                    style = Stroke(width = sw, cap = StrokeCap.Round),
                )
            }
            if (selezionato) {
                // The selection ring sits one stroke width outside the track radius, so it
                // surrounds the arc instead of covering it.
                drawCircle(color = textPrimary, radius = rEff + sw, style = Stroke(width = 1.dp.toPx()))
            }
        }
        // Numero del giorno sempre al centro
        Text(
            numero.toString(),
            color = if (g == null) text3.copy(alpha = 0.5f) else if (g.stato == "saltato") text3 else textPrimary,
            fontSize = (11 * lato.value / 40f).sp,
            fontWeight = FontWeight.Bold,
        )
        // scudo = piccolo scudo in basso a destra
        if (g?.stato == "scudo") {
            // The badge's card-coloured circle covers the ring behind it at the bottom-right
            // corner.
            Box(
                Modifier.align(Alignment.BottomEnd).size(15.dp).clip(CircleShape).background(card),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.Shield, null, Modifier.size(10.dp), tint = Blu)
            }
        }
        // saltato = puntino rosso alla base
        if (g?.stato == "saltato") {
            // A missed day keeps its plain track ring and gets only this red dot plus a dimmer
            // number.
            Box(Modifier.align(Alignment.BottomCenter).size(4.dp).clip(CircleShape).background(Rosso))
        }
    }
}

/** Calendario a griglia 7×N. [lato] = lato della cella (default 40).
 *  [onGiorno] = tocco su una cella con dati. */
@Composable
fun CalendarioAnelli(
    giorni: List<GiornoStreak>,
    selezionato: String? = null,
    lato: androidx.compose.ui.unit.Dp = 40.dp,
    onGiorno: ((GiornoStreak) -> Unit)? = null,
) {
    // If two entries share a day, the last one in the list wins the map slot.
    val mappa = remember(giorni) { giorni.associateBy { it.day } }
    // livello-fuoco di ogni giorno
    val livelli = remember(giorni) { livelliFuoco(giorni) }
    // Indietro fino al mese del primo giorno; avanti mai oltre il mese corrente
    val oggi = LocalDate.now()
    // The earliest reachable month comes from the list's first entry as given, without sorting. An
    // empty list, or a date that does not parse, falls back to the current month, which turns off
    // backward navigation.
    val primo = giorni.firstOrNull()?.day?.let { runCatching { YearMonth.from(LocalDate.parse(it)) }.getOrNull() }
        ?: YearMonth.from(oggi)
    // The month starts at the current one and has no key, so it keeps its value across
    // recompositions even when `giorni` changes.
    var mese by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(YearMonth.from(oggi)) }
    // Month and weekday names follow the app language from `I18n.lang`, not the device locale.
    val loc = java.util.Locale(com.galvanix.agent.ui.i18n.I18n.lang)
    Column {
        // Navigazione mesi
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Going back is allowed only while the shown month is after `primo`; otherwise the
            // arrow is dimmed and not clickable.
            Text("‹", color = if (mese > primo) textPrimary else text3.copy(alpha = 0.4f), fontSize = 20.sp,
                modifier = Modifier.clickable(enabled = mese > primo) { mese = mese.minusMonths(1) }.padding(horizontal = 12.dp))
            // The year is added only when it differs from the current year, for example "Dicembre
            // 2023" seen in 2024.
            Text(
                mese.month.getDisplayName(TextStyle.FULL_STANDALONE, loc).replaceFirstChar { it.uppercase() } +
                    (if (mese.year != oggi.year) " ${mese.year}" else ""),
                color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
            )
            // Going forward stops at the current month, so future months are never shown.
            Text("›", color = if (mese < YearMonth.from(oggi)) textPrimary else text3.copy(alpha = 0.4f), fontSize = 20.sp,
                modifier = Modifier.clickable(enabled = mese < YearMonth.from(oggi)) { mese = mese.plusMonths(1) }.padding(horizontal = 12.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            // `DayOfWeek` values 1 to 7 run from Monday to Sunday, matching the Monday-first grid
            // below.
            for (d in 1..7) Text(
                java.time.DayOfWeek.of(d).getDisplayName(TextStyle.NARROW, loc),
                modifier = Modifier.weight(1f), color = text3, fontSize = 10.5.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
        }
        // Example: if the 1st is a Wednesday, `dayOfWeek.value` is 3, which gives 2 empty cells
        // before it.
        val offset = mese.atDay(1).dayOfWeek.value - 1 // celle vuote prima del primo del mese (settimana da lunedì)
        val celle = List(offset) { null } + (1..mese.lengthOfMonth()).map { it }
        // The last row can hold fewer than 7 cells. The spacers below pad it so every column keeps
        // the same width.
        celle.chunked(7).forEach { settimana ->
            Row(Modifier.fillMaxWidth().padding(top = if (lato > 40.dp) 8.dp else 4.dp)) {
                settimana.forEach { n ->
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        if (n != null) {
                            // The ISO string of `LocalDate` is the lookup key, so it matches only
                            // when the server's "day" uses the same yyyy-MM-dd form.
                            val data = mese.atDay(n).toString()
                            val g = mappa[data]
                            // A day with no data looks up the null key, finds nothing, and gets
                            // level 0.
                            AnelloGiorno(n, g, selezionato = g != null && g.day == selezionato, livello = livelli[g?.day] ?: 0, lato = lato,
                                onClick = if (g != null && onGiorno != null) ({ onGiorno(g) }) else null)
                        }
                    }
                }
                repeat(7 - settimana.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Legenda degli anelli (FlowRow: va a capo se lo spazio non basta). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LegendaAnelli() {
    // One legend entry: the figure sits in a fixed 12dp box, so all labels line up whatever the
    // figure is.
    @Composable
    fun Voce(testo: String, fig: @Composable () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(12.dp), contentAlignment = Alignment.TopStart) { fig() }
            Spacer(Modifier.width(5.dp))
            Text(testo, color = text2, fontSize = 11.5.sp)
        }
    }

    @Composable
    fun Cerchio(c: Color, tratteggiato: Boolean = false) {
        androidx.compose.foundation.Canvas(Modifier.size(12.dp)) {
            // Pulling the radius in by 1.5dp keeps the stroke inside the 12dp canvas.
            drawCircle(
                color = c,
                radius = size.minDimension / 2f - 1.5.dp.toPx(),
                style = Stroke(
                    width = (if (tratteggiato) 1.2f else 2.5f).dp.toPx(),
                    pathEffect = if (tratteggiato) PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 2.dp.toPx())) else null,
                ),
            )
        }
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each entry copies the look `AnelloGiorno` gives that state: a green ring, the plain
        // track, the blue shield, a grey rounded square, and the red dot.
        Voce(tr("an.finito")) { Cerchio(Verde) }
        Voce(tr("an.blocchi")) { Cerchio(traccia) }
        Voce(tr("an.scudi")) { Icon(Icons.Default.Shield, null, Modifier.size(12.dp), tint = Blu) }
        Voce(tr("an.scudoSpento")) { androidx.compose.foundation.Canvas(Modifier.size(12.dp)) { drawRoundRect(traccia, style = androidx.compose.ui.graphics.drawscope.Stroke(width = 1.5.dp.toPx()), cornerRadius = androidx.compose.ui.geometry.CornerRadius(2.dp.toPx())) } }
        Voce(tr("an.saltato")) { Box(Modifier.padding(top = 4.dp).size(5.dp).clip(CircleShape).background(Rosso)) }
    }
}

/** Testa della scheda streak: fuoco + serie + scudi toccabili
 *  (fumetto con la ricarica o il prossimo scudo). */
@Composable
fun TestaStreak(d: DatiStreak) {
    // Toggles the shield bubble. Tapping the shield pill flips it, and tapping the bubble closes
    // it.
    var fumetto by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                    .background(Fuoco1.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.LocalFireDepartment, null, Modifier.size(22.dp), tint = Fuoco1)
            }
            Spacer(Modifier.width(12.dp))
            // A run of exactly 1 uses the singular text; every other value, including 0, uses the
            // counted form.
            val etichetta = if (d.serie == 1) tr("sk.unGiorno") else tr("sk.giorni", d.serie)
            // Colore della serie: ambra sul tema scuro, arancio scuro sul chiaro
            val fuocoTesto = if (com.galvanix.agent.ui.theme.ThemeState.dark) Fuoco2 else Color(0xFFC2570C)
            Text(etichetta, color = fuocoTesto, fontSize = 20.sp,
                fontWeight = FontWeight.Bold, fontFamily = Mono, modifier = Modifier.weight(1f))
            // Scudi: pieni se disponibili, trasparenti se mancano
            Row(
                Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(10.dp))
                    .background(Blu.copy(alpha = 0.08f))
                    .border(1.dp, Blu.copy(alpha = 0.25f), androidx.compose.foundation.shape.RoundedCornerShape(10.dp))
                    .clickable { fumetto = !fumetto }.padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top,
            ) {
                // Two shield icons are always drawn. The first `scudi` of them are solid, so 0
                // shows both faint and 2 or more shows both solid.
                repeat(2) { i ->
                    Icon(Icons.Default.Shield, tr("an.scudi"), Modifier.size(17.dp), tint = if (i < d.scudi) Blu else Blu.copy(alpha = 0.25f))
                }
            }
        }
        // Fumetto degli scudi: tocca per chiudere
        if (fumetto) {
            Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.CenterEnd) {
                Column(
                    Modifier.clip(RoundedCornerShape(12.dp)).background(card2)
                        .border(1.dp, borderCol, RoundedCornerShape(12.dp)).clickable { fumetto = false }
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                ) {
                    Text(
                        when (d.scudi) { 0 -> tr("sk.nessunoScudo"); 1 -> tr("sk.unoPronto"); else -> tr("sk.duePronti") },
                        color = textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                    )
                    // The first entry in "in_ricarica" is the value shown as the time until a
                    // shield comes back.
                    val prossimo = d.ricariche.firstOrNull()
                    // Ranges from 1 to 7 and is never 0. Example: a run of 10 gives 10 % 7 = 3, so
                    // 4; a run of 14 gives 7.
                    val jolly = 7 - (d.serie % 7)
                    // The recharge line appears only when a shield slot is free. It prefers a
                    // pending recharge and falls back to `jolly` when there is none.
                    if (d.scudi < 2) Text(
                        if (prossimo != null) tr("sk.tornaTra", prossimo) else tr("sk.nuovoTra", jolly),
                        color = text2, fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/** Scheda streak in un dialog: testa con serie e scudi, calendario del mese
 *  e riga che porta all'Andamento. */
@Composable
fun StreakScheda(onDismiss: () -> Unit, onAndamento: () -> Unit) {
    val ctx = LocalContext.current
    // The repository is kept across recompositions, so `fetch` always goes through the same
    // instance.
    val repo = remember { com.galvanix.agent.data.BlockerRepository.get(ctx) }
    var dati by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<DatiStreak?>(null) }
    // Runs once while the dialog stays in composition. If `fetch` returns null, or `parseStreak`
    // yields null, `dati` stays null and the loading text stays on screen.
    LaunchedEffect(Unit) {
        repo.fetch("/analytics/streak?days=120")?.let { dati = parseStreak(it) }
    }
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss,
        // Larghezza piena (padding 14 sui lati nel contenuto)
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            Modifier.padding(horizontal = 14.dp).fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Brush.verticalGradient(listOf(card2, card))).border(1.dp, borderCol, RoundedCornerShape(26.dp)),
        ) {
            Column(Modifier.padding(start = 14.dp, top = 16.dp, end = 14.dp, bottom = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val d = dati
                if (d == null) Text(tr("ut.carico"), color = text2, fontSize = 13.sp)
                else {
                    TestaStreak(d)
                    // No `onGiorno` or `selezionato` is passed, so cells here are display-only
                    // with no selection ring.
                    CalendarioAnelli(d.giorni, lato = 46.dp)
                }
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(borderCol))
            // The dialog is dismissed first, and then `onAndamento` is called.
            Row(
                Modifier.fillMaxWidth().clickable { onDismiss(); onAndamento() }.padding(horizontal = 18.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top,
            ) {
                    Text(tr("sk.dettagli"), color = text2, fontSize = 13.sp)
                    Text(tr("sk.andamento"), color = com.galvanix.agent.ui.theme.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
