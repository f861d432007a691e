/*
 * Lays out three equal-width tappable figures in one row: a streak count, a signed weekly change
 * in distraction time, and a monthly count. Each figure calls onOpen with its own "andamento:"
 * key. Values are read from State holders inside the composable, so the row recomposes when they
 * change.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import kotlin.math.abs

@Composable
fun ProfiloSummaryRow(
    onOpen: (String) -> Unit,
    streak: State<Int>,
    delta: State<Int?>,
    obMese: State<Int>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // remember(onOpen) keeps one click lambda across recompositions until onOpen changes. The
        // singular label is used only when the streak is exactly 1.
        Numero(
            Modifier.weight(1f).clickable(onClick = remember(onOpen) { { onOpen("andamento:streak") } }),
            streak.value.toString(),
            if (streak.value == 1) tr("st.giornoFila") else tr("st.giorniFila"),
            amber,
            Icons.Default.LocalFireDepartment,
        )
        Numero(
            Modifier.weight(1f).clickable(onClick = remember(onOpen) { { onOpen("andamento:distrazione") } }),
            delta.value?.let {
                // The magnitude and sign are formatted apart, so negative minutes are handled.
                val a = abs(it)
                val s = when { it > 0 -> "+"; it < 0 -> "−"; else -> "" }
                // Traced: -95 gives "−1h 35m", 120 gives "+2h", 0 gives "0m", and null falls
                // through to "–".
                s + (if (a >= 60) "${a / 60}h" + if (a % 60 > 0) " ${a % 60}m" else "" else "${a}m")
            } ?: "–",
            tr("pf.distrSettimana"),
            // Verde solo se la distrazione non e' aumentata; senza dato resta rosso
            if (delta.value != null && delta.value!! <= 0) green else red,
        )
        Numero(
            Modifier.weight(1f).clickable(onClick = remember(onOpen) { { onOpen("andamento:obiettivi") } }),
            obMese.value.toString(),
            tr("pf.obMese"),
            accent,
            Icons.Default.TrackChanges,
        )
    }
}
