/*
 * Draws a rounded status card for a running commitment, with a title, a rounded
 * hours-done-of-total readout, a progress bar and a description that ends with the end time when
 * one is available. Every visible string comes from tr, and the bar's fill fraction comes from the
 * same Imp hours shown in the readout.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

@Composable
internal fun LazyItemScope.ImpegnoStatusCard(imp: Imp) {
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(accent.copy(alpha = 0.10f)).border(1.dp, borderCol, RoundedCornerShape(16.dp)).padding(18.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
                        Text(tr("im.inCorso"), color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        // Math.round turns the Double hours into whole numbers, so 2.5 done of 8.0
                        // total is passed to tr as 3 and 8.
                        Text(tr("im.oreProgress", Math.round(imp.hoursDone), Math.round(imp.hoursTotal)),
                            color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
                    }
                    // Fill fraction is clamped to 0..1, so 3 of 8 hours gives 0.375 and 10 of 8
                    // gives 1.0; a total of zero or less skips the division and shows an empty
                    // bar.
                    val f = if (imp.hoursTotal > 0) (imp.hoursDone / imp.hoursTotal).coerceIn(0.0, 1.0).toFloat() else 0f
                    // The outer box is the full-width track in borderCol, and the inner box
                    // painted over it in accent is the filled part.
                    Box(Modifier.fillMaxWidth().padding(top = 12.dp).height(6.dp).clip(RoundedCornerShape(3.dp)).background(borderCol)) {
                        Box(Modifier.fillMaxWidth(f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(accent))
                    }
                    // The end-time suffix is appended only when whenText returns non-null for
                    // endsAt; otherwise only the description is shown.
                    Text(buildString { append(tr("im.severeDesc")); whenText(imp.endsAt)?.let { append(tr("im.finisce", it)) } },
                        color = text2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 12.dp))
                }
}
