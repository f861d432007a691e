package com.galvanix.agent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.filled.Apps
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.accentSoft
import com.galvanix.agent.ui.theme.border2
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.text2

// ── Contenitori comuni: card, badge, riquadri d'icona ───────────────────────

/** Tono di card, badge e riquadri: accento, smorzato o normale. */
enum class Tone { ACCENT, MUTED, DEFAULT }

private val Tone.fondo: Color
    get() = when (this) {
        Tone.ACCENT -> accentSoft
        Tone.MUTED -> card2
        Tone.DEFAULT -> card
    }

private val Tone.bordo: Color
    get() = when (this) {
        Tone.ACCENT -> accent.copy(alpha = 0.35f)
        Tone.MUTED -> border2
        Tone.DEFAULT -> borderCol
    }

/** Card arrotondata del tono dato, con margine interno. */
@Composable
fun Card(modifier: Modifier = Modifier, tone: Tone = Tone.DEFAULT, content: @Composable () -> Unit) {
    Box(
        modifier
            .clip(RoundedCornerShape(18.dp))
            .background(tone.fondo)
            .border(1.dp, tone.bordo, RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) { content() }
}

/** Card semitrasparente con bordo (di colore `borderColor`). */
@Composable
fun GlassCard(modifier: Modifier = Modifier, borderColor: Color = borderCol, content: @Composable () -> Unit) {
    Box(
        modifier
            .clip(RoundedCornerShape(18.dp))
            .background(card.copy(alpha = 0.72f))
            .border(1.dp, borderColor, RoundedCornerShape(18.dp)),
    ) { content() }
}

/** Pillola del tono dato attorno a un contenuto breve. */
@Composable
fun Badge(tone: Tone, content: @Composable () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(tone.fondo)
            .border(1.dp, tone.bordo, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) { content() }
}

/** Pillola piccola con testo nel colore dato su fondo dello stesso colore, tenue. */
@Composable
fun SmallBadge(text: String, color: Color) {
    Text(
        text,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** Riquadro quadrato arrotondato del tono dato con un'icona al centro. */
@Composable
fun IconTile(icon: ImageVector, tone: Tone, size: Dp) {
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(9.dp))
            .background(tone.fondo)
            .border(1.dp, tone.bordo, RoundedCornerShape(9.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, Modifier.size(size * 0.55f), tint = if (tone == Tone.ACCENT) accent else text2)
    }
}

/** Icone dei riquadri, per nome d'uso. */
object Icons {
    val App: ImageVector get() = androidx.compose.material.icons.Icons.Default.Apps
}
