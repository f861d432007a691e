/*
 * Builds the sections of the profile screen: a header, a stats row, a commitment and guardian
 * card, shortcut tokens, a divider and the device list. Each section takes only the state and
 * callbacks it needs and holds no state of its own. The small callback classes at the end turn
 * taps into a fixed destination key passed to onOpen, except ProfiloNovitaClick, which starts a
 * browser activity instead of calling onOpen. Colors come from the theme tokens, so each
 * recomposition reads the current palette.
 */
package com.galvanix.agent.ui.profilo

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.Config
import com.galvanix.agent.ui.components.Avatar
import com.galvanix.agent.ui.components.BadgeRow
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.DeviceBadge
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

// ─── Parti della schermata Profilo ──────────────────────────────────────────

/** Testa: iniziale, nome e email dell'account. */
@Composable
fun ProfiloHeader(nome: String, email: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(nome)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(nome, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // isNullOrBlank lets Kotlin treat email as non-null here, and a blank string hides the
            // line just as null does.
            if (!email.isNullOrBlank()) Text(email, color = text2, fontSize = 13.sp)
        }
    }
}

/** Serie, distrazione vs 7 giorni fa e obiettivi del mese; ognuno apre il suo andamento. */
@Composable
fun ProfiloStats(onOpen: (String) -> Unit, streak: State<Int>, deltaOre: State<Int?>, obMese: State<Int>) {
    ProfiloSummaryRow(onOpen, streak, deltaOre, obMese)
}

/** Impegno (attivo fino a… / nessuno) e Garante. */
@Composable
fun ProfiloImpegno(onOpen: (String) -> Unit, on: Boolean, text: String, guardian: String?) {
    CardBox {
        // When on is false, the value is empty and sub carries the proposal text; when on is true,
        // the value shows text and sub is null.
        BadgeRow(Icons.Default.Lock, if (on) green else text3, if (on) tr("pf.impegnoAttivo") else tr("pf.nessunImpegno"),
            value = if (on) text else "", sub = if (on) null else tr("pf.impegnoProponi"), onClick = impegnoClick(onOpen))
        // A null guardian switches the label to the add prompt and leaves the value empty, but the
        // row still opens through garanteClick in both cases.
        BadgeRow(Icons.Default.Shield, accent, if (guardian != null) tr("pf.tuoGarante") else tr("pf.aggiungiGarante"),
            value = guardian ?: "", onClick = garanteClick(onOpen))
    }
}

/** Le tre scorciatoie: rinvii rimasti, app sempre permesse, novità. */
@Composable
fun LazyItemScope.ProfiloTokens(onOpen: (String) -> Unit, left: State<Int?>, total: State<Int>, nWl: State<Int>, ctx: Context) {
    // with makes the ProfiloRowContent instance the receiver, so Content() is resolved on it.
    with(ProfiloRowContent(onOpen, left, total, nWl, ctx)) { Content() }
}

@Composable
fun ProfiloSeparator() {
    // A full-width spacer, one dp high, painted with borderCol, serves as the divider line.
    Spacer(Modifier.fillMaxWidth().height(1.dp).background(borderCol))
}

/** I dispositivi dell'account, attivi o no, e il collegamento di un altro. */
@Composable
fun LazyItemScope.ProfiloDevices(devs: List<ProfiloViewModel.PDev>, onOpen: (String) -> Unit) {
    Column {
        ProfiloDispositivi()
        CardBox {
            // Draws one row per device in list order, so an empty list leaves only the link row.
            devs.forEach { d ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    DeviceBadge(d.platform)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the name the leftover width, which pushes the status text
                    // to the right edge.
                    Text(d.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                    Text(if (d.active) tr("pf.attivo") else tr("pf.disattivato"), color = if (d.active) green else text3, fontSize = 12.sp)
                }
            }
            // The link row is always drawn last, after every device row.
            BadgeRow(Icons.Default.Add, accent, tr("pf.collega"), onClick = ProfiloDevicesOpen(onOpen))
        }
    }
}

/** Apre i rinvii (token) nelle impostazioni. */
internal class ProfiloOpenRinvii(private val onOpen: (String) -> Unit) : () -> Unit {
    /**
     * The fixed key is passed unchanged to onOpen, which decides where it leads.
     */
    override fun invoke() { onOpen("imp-rinvii") }
}

/** Apre le app sempre permesse. */
internal class ProfiloOpenWl(private val onOpen: (String) -> Unit) : () -> Unit {
    override fun invoke() { onOpen("whitelist") }
}

/** Apre nel browser la pagina dell'app sul server (download e novità delle versioni). */
internal class ProfiloNovitaClick(private val scope: RowScope, private val ctx: Context) : () -> Unit {
    override fun invoke() {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity, and
        // runCatching swallows any failure, such as having no app that can open the link, so the
        // tap then does nothing.
        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Config.httpBase + "/download")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
