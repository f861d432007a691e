/*
 * Draws onboarding illustrations in Compose as drawn mock-ups of phone settings screens, not
 * images. FintoTelefono supplies a rounded card with a back arrow and title. MockInterruttore and
 * MockRestrizioni fill that card with grey placeholder bars, a highlighted row, an animated switch
 * and a pulsing finger. GuidaRestrizioniCard combines numbered steps, the step-2 mock and a
 * tappable text that opens the system app-details settings for this package. All visible text
 * comes through tr keys, and colours come from theme values.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

/**
 * Componenti grafici dei passi: riproduzioni a schermo delle schermate del telefono,
 * non immagini.
 */

/** Finta schermata di telefono: una "scheda" col titolo tipico delle schermate di Android. */
@Composable
fun FintoTelefono(titolo: String, contenuto: @Composable () -> Unit) {
    // Clipping before background and border keeps the fill and the outline inside the same 22dp
    // rounded shape, and the padding then applies inside both.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(card2)
        .border(1.dp, borderCol, RoundedCornerShape(22.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // The back arrow and title imitate a settings app bar, and weight(1f) lets a long title
        // take the rest of the row instead of pushing past the card.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("←", color = text2, fontSize = 16.sp)
            Spacer(Modifier.width(10.dp))
            Text(titolo, color = textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        }
        // Caller content is laid out inside this Column, below the title row, so it gets the same
        // 10dp spacing between children.
        contenuto()
    }
}

/** Riga grigia che simula una line-item di impostazioni / lista info app. */
@Composable private fun RigaFinta(larghezza: Float = 0.6f) {
    // larghezza is a fraction of the parent width passed to fillMaxWidth, so 0.6f draws a bar 60%
    // as wide as the card content.
    Box(Modifier.fillMaxWidth(larghezza).height(9.dp).clip(RoundedCornerShape(5.dp)).background(borderCol))
}

/** Dito che pulsa nel punto da premere. */
@Composable
fun Dito(modifier: Modifier = Modifier) {
    // Both values come from one infinite transition that runs 900ms forward and then reverses, so
    // they stay in step: as the dot grows from 0.7 to 1.15 it fades from 0.85 to 0.35 alpha,
    // looping for as long as it is composed.
    val inf = rememberInfiniteTransition(label = "dito")
    val sc by inf.animateFloat(0.7f, 1.15f, infiniteRepeatable(tween(900, easing = LinearEasing),
        RepeatMode.Reverse), label = "s")
    val al by inf.animateFloat(0.85f, 0.35f, infiniteRepeatable(tween(900, easing = LinearEasing),
        RepeatMode.Reverse), label = "a")
    // scale is applied before clip and background, so the whole 30dp circle grows and shrinks
    // around its centre without changing the space it takes in layout.
    Box(modifier.size(30.dp).scale(sc).alpha(al).clip(CircleShape)
        .background(accent.copy(alpha = 0.55f)).border(2.dp, accent, CircleShape))
}

/** Interruttore a pallino in movimento: fermo se [acceso] e' fissato, animato altrimenti. */
@Composable
fun InterruttoreAnimato(acceso: Boolean? = null) {
    val inf = rememberInfiniteTransition(label = "tgl")
    // Ciclo: spento -> si accende -> acceso -> si spegne.
    val x by inf.animateFloat(0f, 0f, infiniteRepeatable(keyframes {
        durationMillis = 2600
        0f at 0; 0f at 900; 1f at 1200; 1f at 2300; 0f at 2600
    }), label = "x")
    // When acceso is null, the colour follows the animation and turns green once x passes 0.5. A
    // fixed value pins both the colour and the knob position, and x is ignored.
    val on = acceso ?: (x > 0.5f)
    val pos = if (acceso != null) (if (acceso) 1f else 0f) else x
    Box(Modifier.width(42.dp).height(24.dp).clip(RoundedCornerShape(12.dp))
        .background(if (on) green else borderCol)) {
        // The knob's left edge moves from 3dp (pos 0) to 21dp (pos 1, 3 + 18), so at pos 1 it ends
        // at 39dp and leaves the same 3dp margin inside the 42dp track.
        Box(Modifier.offset((3 + 18 * pos).dp, 3.dp).size(18.dp).clip(CircleShape)
            .background(Color.White))
    }
}

/** La finta schermata con l'interruttore evidenziato e il dito sopra. */
@Composable
fun MockInterruttore(titoloSchermata: String, voce: String, sotto: String? = null) {
    // The highlighted row sits between grey placeholder bars so that it reads as one entry in a
    // settings list.
    FintoTelefono(titoloSchermata) {
        RigaFinta(0.5f); RigaFinta(0.7f)
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(accent.copy(alpha = 0.1f))
            .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(12.dp)).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(voce, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                if (sotto != null) Text(sotto, color = text2, fontSize = 11.5.sp)
            }
            // Both children are centred in the Box, and the finger is drawn second, so it overlaps
            // the switch, shifted 8dp right and 10dp down.
            Box(contentAlignment = Alignment.Center) {
                // No argument is passed here, so this switch always animates.
                InterruttoreAnimato()
                Dito(Modifier.offset(8.dp, 10.dp))
            }
        }
        RigaFinta(0.6f)
    }
}

/** Mock delle schermate mostrate per il passo [n] delle restrizioni. */
@Composable
fun MockRestrizioni(n: Int) {
    // Steps 1 and 2 have their own mock, and any other value, including 3, falls back to the
    // switch mock.
    when (n) {
        1 -> FintoTelefono(tr("onb.mockAccessibilita")) {
            // Pillole finte del popup di conferma, per riconoscerlo.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only index 1, the middle pill, gets the amber tint and border; the other two
                // keep the neutral colours.
                listOf("ANNULLA", "PERMETTI", "RIFIUTA").forEachIndexed { k, t ->
                    Box(Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                        .background(if (k == 1) amber.copy(alpha = 0.2f) else borderCol)
                        .border(1.dp, if (k == 1) amber else borderCol, RoundedCornerShape(8.dp))
                        .padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                        Text(t, color = if (k == 1) amber else text3, fontSize = 11.sp,
                            fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        2 -> FintoTelefono(tr("onb.mockInfoApp")) {
            RigaFinta(0.9f); RigaFinta(0.45f)
            // The amber row with the padlock is the highlighted element of this mock, and its
            // title comes from the onb.mockLimitataTitolo key.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(amber.copy(alpha = 0.15f))
                .border(1.dp, amber, RoundedCornerShape(12.dp)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(tr("onb.mockLimitataTitolo"), color = amber, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f))
                Text("🔓", color = amber, fontSize = 14.sp)
            }
            // This text is styled as a tinted full-width button, below the amber row.
            Text(tr("onb.mockConsenti"), color = textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(accent.copy(alpha = 0.12f)).padding(12.dp))
        }
        else -> MockInterruttore(tr("onb.mockAccessibilita"), "Kwieta", tr("onb.mockAppScaricate"))
    }
}

/**
 * Step badge: a 26dp circle that shows the step number on the accent colour, or a check mark on
 * green when fatto is true.
 */
@Composable
fun NumeroPasso(n: Int, fatto: Boolean = false) {
    Box(Modifier.size(26.dp).clip(CircleShape).background(if (fatto) green else accent),
        contentAlignment = Alignment.Center) {
        Text(if (fatto) "✓" else n.toString(), color = Color.White, fontSize = 13.sp,
            fontWeight = FontWeight.Bold)
    }
}

/**
 * Caption text in the text3 colour at 12sp.
 */
@Composable fun Didascalia(testo: String) {
    Text(testo, color = text3, fontSize = 12.sp)
}

/** Scheda guida alle restrizioni: i passi, il mock e la scorciatoia alle info dell'app. */
@Composable
fun GuidaRestrizioniCard() {
    // The context is read here, during composition, because the click lambda below runs outside
    // composition and cannot read LocalContext.
    val ctx = LocalContext.current
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
        .background(accent.copy(alpha = 0.07f))
        .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(16.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(tr("onb.limTitolo"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(tr("onb.limTesto"), color = text2, fontSize = 13.sp)
        (1..3).forEach { k ->
            Row(verticalAlignment = Alignment.Top) {
                // For each k from 1 to 3, the badge shows k and the text uses the key onb.lim1,
                // onb.lim2 or onb.lim3.
                NumeroPasso(k)
                Spacer(Modifier.width(10.dp))
                Text(tr("onb.lim$k"), color = textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
            }
        }
        // Only the step-2 mock appears in this card.
        MockRestrizioni(2)
        // The key is built from the value of Onboarding.marca(), giving onb.limMarca.<value>.
        Text(tr("onb.limMarca.${Onboarding.marca()}"), color = text3, fontSize = 12.sp)
        // Scorciatoia alla schermata info dell'app.
        Text(tr("onb.limBtn2"), color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(accent.copy(alpha = 0.12f))
                .clickable {
                // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI for this app's own
                // package opens its info page. FLAG_ACTIVITY_NEW_TASK allows the start from a
                // context that may not be an Activity, and runCatching discards any exception from
                // startActivity, so the tap then does nothing.
                runCatching { ctx.startActivity(Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${ctx.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }.padding(12.dp))
    }
}
