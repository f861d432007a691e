package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

/**
 * The connection state has three values. Null is the undecided state and is drawn with the neutral
 * text3 color and the al.controllo label.
 */
@Composable
internal fun ColumnScope.SaluteConnectionRow(connected: androidx.compose.runtime.MutableState<Boolean?>) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        val dot = when (connected.value) {
            true -> green; false -> red; null -> text3
        }
        // The clip comes before the background, so the color fills a 9dp circle rather than
        // the square box.
        Box(Modifier.size(9.dp).clip(CircleShape).background(dot))
        Spacer(Modifier.width(10.dp))
        // The label reads the same value as the dot, so color and text always match within one
        // composition.
        val label = when (connected.value) {
            true -> tr("al.collegato")
            false -> tr("al.nonCollegato")
            null -> tr("al.controllo")
        }
        Text(label, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
