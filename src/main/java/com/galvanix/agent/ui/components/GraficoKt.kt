package com.galvanix.agent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.accentSoft
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import com.galvanix.agent.ui.theme.Mono
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

// Locale della lingua scelta nell'app.
private val loc: Locale get() = Locale(I18n.lang)

/** Data ISO in formato gg/mm/aaaa; se non è una data valida la restituisce invariata. */
fun dataCompleta(iso: String): String = try {
    LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
} catch (t: Throwable) {
    iso
}

/** Nome breve del giorno + data gg/mm/aaaa. */
fun giornoCompleto(iso: String): String = try {
    val d = LocalDate.parse(iso)
    // trimEnd drops the trailing dot that some locales put on short day names.
    val nome = d.dayOfWeek.getDisplayName(TextStyle.SHORT, loc).trimEnd('.')
    "$nome ${dataCompleta(iso)}"
} catch (t: Throwable) {
    iso
}

/** Intervallo gg/mm/aaaa – gg/mm/aaaa; stessa data secca, stesso anno senza ripetere l'anno. */
fun periodoCompleto(primo: String, ultimo: String): String = try {
    val p1 = LocalDate.parse(primo)
    val p2 = LocalDate.parse(ultimo)
    when {
        // Equal dates collapse to one date. Within the same year, the first date omits the year,
        // as in "dd/MM – dd/MM/yyyy".
        p1 == p2 -> dataCompleta(primo)
        p1.year != p2.year -> "${dataCompleta(primo)} – ${dataCompleta(ultimo)}"
        else -> "${p1.format(DateTimeFormatter.ofPattern("dd/MM"))} – ${dataCompleta(ultimo)}"
    }
} catch (t: Throwable) {
    "$primo – $ultimo"
}

/** Fascia oraria "hh:00 – hh:00" (l'ora finale ricomincia da 00 dopo le 23). */
fun fasciaOra(h: Int): String = String.format("%02d:00 – %02d:00", h, (h + 1) % 24)

// Riquadro comune dei grafici: una riga con `sinistra` (facoltativo) e la pillola `quando`,
// cliccabile per azzerare solo se `scelto`; sotto, il contenuto.
@Composable
fun RiquadroGrafico(
    quando: String,
    scelto: Boolean,
    onAzzera: () -> Unit,
    sinistra: (@Composable () -> Unit)? = null,
    contenuto: @Composable ColumnScope.() -> Unit,
) {
    CardBox {
        Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 26.dp)
                    .padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                sinistra?.invoke()
                // The spacer pushes the pill to the right edge whether or not `sinistra` is given.
                Spacer(Modifier.weight(1f))
                val pill = RoundedCornerShape(9.dp)
                Row(
                    Modifier
                        .clip(pill)
                        .background(if (scelto) accentSoft else card2)
                        .border(1.dp, if (scelto) accent.copy(alpha = 0.45f) else borderCol, pill)
                        .then(if (scelto) Modifier.clickable { onAzzera() } else Modifier)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        quando,
                        color = if (scelto) textPrimary else text2,
                        fontSize = 11.5.sp,
                        fontWeight = if (scelto) FontWeight.Bold else FontWeight.SemiBold,
                        maxLines = 1,
                    )
                    if (scelto) Text("  ✕", color = accent, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            contenuto()
        }
    }
}

@Composable
fun GraficoBarre(
    barre: List<Barra>,
    sel: Int,
    onSel: (Int) -> Unit,
    modifier: Modifier = Modifier,
    etichette: List<String>? = null,
    ore: Boolean = false,
    media: Float? = null,
    altezza: Dp = 120.dp,
    // Frazione della larghezza della colonna occupata da ogni barra.
    larghezzaBarra: Float = 1f,
    // Spazio tra le barre.
    spazio: Dp = 2.dp,
    // Tetto della scala: se definito, l'altezza 100% equivale a questo valore;
    // altrimenti si auto-scala sul dato.
    massimo: Float? = null,
) {
    val n = barre.size
    // Scala sul totale più alto (o sulla media, se maggiore), mai sotto 1.
    val picco = maxOf(barre.maxOfOrNull { it.totale } ?: 0f, media ?: 0f)
    // The floor of 1 keeps the divisions below away from zero when all values are 0. With
    // `massimo` set, the data peak is ignored and taller bars are clamped to full height by
    // coerceIn.
    val massimoEff = (massimo ?: picco).coerceAtLeast(1f)
    // Valori aggiornati letti dai gesti senza riavviare i pointerInput.
    val selAgg by rememberUpdatedState(sel)
    val onSelAgg by rememberUpdatedState(onSel)
    Column(modifier.fillMaxWidth()) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(altezza)
                .pointerInput(n) {
                    // Tocco su una barra: la seleziona, o azzera se era già selezionata.
                    detectTapGestures(onTap = { off ->
                        if (n > 0) {
                            // Maps the tap x to a column, e.g. width 300 px, n = 7, x = 150 gives
                            // 3.5, so index 3. coerceIn keeps a tap on the right edge (x = width)
                            // or outside the box within 0..n-1.
                            val i = (off.x / size.width * n).toInt().coerceIn(0, n - 1)
                            // Tapping the bar that is already selected sends -1, which clears the
                            // selection. Any other bar is selected.
                            onSelAgg(if (i == selAgg) -1 else i)
                        }
                    })
                }
                .pointerInput(n) {
                    // Seleziona la barra sotto la coordinata x durante il trascinamento.
                    val su = { x: Float ->
                        if (n > 0) {
                            val i = (x / size.width * n).toInt().coerceIn(0, n - 1)
                            // While dragging, onSel fires only when the column under the finger
                            // changes. A drag never clears the selection.
                            if (i != selAgg) onSelAgg(i)
                        }
                    }
                    // onDragStart selects at once, so the bar under the finger lights up before
                    // any movement.
                    detectHorizontalDragGestures(
                        onDragStart = { su(it.x) },
                        onHorizontalDrag = { change, _ -> su(change.position.x) },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(spazio),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Height fraction is totale / massimoEff, e.g. 30 / 120 = 0.25. A positive value
                // never drops below 3% and a zero value shows a 2% stub, so every column stays
                // visible.
                barre.forEachIndexed { i, b ->
                    val h = (b.totale / massimoEff).coerceIn(if (b.totale > 0f) 0.03f else 0.02f, 1f)
                    // With sel = -1 (no selection) nothing is dimmed. Otherwise every bar but the
                    // selected one drops to 30% alpha.
                    val dimmed = sel >= 0 && sel != i
                    // Ogni barra occupa una colonna di pari peso ed è ancorata in basso.
                    Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
                        Column(
                            Modifier
                                .fillMaxWidth(larghezzaBarra)
                                .fillMaxHeight(h)
                                .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                                .alpha(if (dimmed) 0.30f else 1f),
                            verticalArrangement = Arrangement.Bottom,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // A total of zero or less gets a single grey stub. This avoids
                            // computing segment weights by dividing by that total.
                            if (b.totale <= 0f) {
                                Box(Modifier.fillMaxWidth().fillMaxHeight().background(borderCol))
                            } else {
                                // `Column` impila i figli dall'alto: i pezzi vanno in ordine
                                // inverso perché pezzi[0] stia in fondo. Il peso di ogni
                                // segmento è la sua quota sul totale.
                                b.pezzi.reversed().forEach { (colore, v) ->
                                    if (v > 0f) {
                                        // Only positive pieces are drawn, because weight() needs a
                                        // value above zero.
                                        Box(Modifier.fillMaxWidth().weight(v / b.totale).background(colore))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The outer box fills the part above the average, and the line sits at its bottom
            // edge. E.g. media 30, massimoEff 120 gives a box 75% tall, so the line lies 25% up
            // from the base. A media at or above the scale puts the line at the top.
            if (media != null && media > 0f) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight((1f - media / massimoEff).coerceIn(0f, 1f))
                        .align(Alignment.TopStart),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Box(
                        Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(1.5.dp)
                            .background(textPrimary.copy(alpha = 0.6f)),
                    )
                }
            }
        }
        // Assi. Con `ore` etichette fisse d'ora distribuite sulla larghezza; con `etichette`
        // una per barra (fino a 7 barre) un'etichetta centrata sotto ogni barra; altrimenti
        // fino a 5 etichette = etichette[i*(n-1)/4].
        if (ore) {
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // These hour labels are fixed and spread edge to edge. They do not depend on the
                // number of bars.
                listOf("00", "04", "08", "12", "16", "20", "23").forEach { o ->
                    Text(o, color = text3, fontSize = 11.sp, fontFamily = Mono)
                }
            }
        } else if (etichette != null && etichette.size == n && n <= 7) {
            // Le celle usano lo stesso `spazio` delle barre; l'etichetta della barra
            // selezionata è evidenziata.
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(spazio),
                verticalAlignment = Alignment.Top,
            ) {
                // Shown only when there is one label per bar and at most 7 bars. Equal weights and
                // the same `spazio` centre each label under its bar.
                etichette.forEachIndexed { i, t ->
                    Text(
                        t, modifier = Modifier.weight(1f),
                        color = if (i == sel) textPrimary else text3,
                        fontSize = 10.sp,
                        fontWeight = if (i == sel) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center, softWrap = false, maxLines = 1,
                    )
                }
            }
        } else if (etichette != null && etichette.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Picks five evenly spread indices. With 10 labels this gives 0, 2, 4, 6, 9. With
                // 3 labels it gives 0, 0, 1, 1, 2, which distinct() reduces to 0, 1, 2. A single
                // label is shown once.
                val visibili = (0 until 5)
                    .map { (it * (etichette.size - 1)) / 4 }.distinct()
                visibili.forEach { idx ->
                    Text(
                        etichette[idx], color = text3, fontSize = 11.sp, fontFamily = Mono,
                        softWrap = false, maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Costruisce una serie di [Barra] dai valori. Delle [pile] contano solo quelle con almeno
 * un valore positivo: con più di una, ogni barra è impilata con il valore di ciascuna pila
 * (0 se manca); altrimenti è una barra semplice, del colore dell'unica pila o di [accent].
 */
fun barreDa(valori: List<Int>, pile: List<Pair<Color, List<Int>>> = emptyList()): List<Barra> {
    // A pile that is empty or holds only zeros is dropped. With no pile left, bars use `accent`.
    val attive = pile.filter { (_, l) -> l.any { it > 0 } }
    return valori.mapIndexed { i, v ->
        if (attive.size > 1) {
            // Stacked bars take their values from the piles, and `valori` only sets how many bars
            // there are. A pile shorter than `valori` contributes 0 from its end onward.
            Barra(attive.map { (colore, l) -> colore to l.getOrElse(i) { 0 }.toFloat() })
        } else {
            Barra.semplice(v.toFloat(), if (attive.size == 1) attive[0].first else accent)
        }
    }
}
