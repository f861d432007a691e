/*
 * Draws a list of conditions inside a column: one row for each of the first six, with an avatar,
 * the label and an open/closed tag, then a line counting the rest. Every tag takes its text and
 * colour from the one shared met state, so all rows show the same status and change together when
 * it flips.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

/** Elenco delle condizioni (al massimo 6): icona, etichetta e chip aperta/chiusa,
 *  più "+N altri" per le restanti. */
internal class ObiettiviTabChipsContent(
    private val cond: List<Pair<String, String>>,
    private val met: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                // Each pair is destructured as (label, icon): the first element is the shown text
                // and the second is handed to IconAvatar.
                cond.take(6).forEach { (label, icon) ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        com.galvanix.agent.ui.components.IconAvatar(icon = icon, name = label)
                        Spacer(Modifier.width(12.dp))
                        // Weight 1f gives the label the space left after the avatar and the tag,
                        // and it is cut to one ellipsized line so the tag keeps its room.
                        Text(
                            label, Modifier.weight(1f), color = textPrimary,
                            fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // The 999dp corner radius rounds the tag into a pill, and its background
                        // is the same green or red at 14% alpha.
                        Text(
                            if (met.value) tr("ob.apertaTag") else tr("ob.chiusaTag"),
                            color = if (met.value) green else red,
                            fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                            modifier = Modifier.clip(RoundedCornerShape(999.dp))
                                .background((if (met.value) green else red).copy(alpha = 0.14f))
                                .padding(horizontal = 9.dp, vertical = 4.dp),
                        )
                    }
                }
                // For example, 9 conditions show 6 rows and pass 3 to ob.altriN, while 6 or fewer
                // add nothing.
                if (cond.size > 6) {
                    Text(tr("ob.altriN", cond.size - 6), color = text3, fontSize = 12.sp,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp))
                }
    }
}
