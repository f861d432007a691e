/*
 * Renders a card that lists every device held in the State, one clickable row each, which passes
 * the device id to onOpenDevice. Each row has a badge, the device name, and a subtitle built from
 * its status, platform and version. The row whose hash equals mio also gets the "this device"
 * label. Devices being removed are framed and tinted yellow, and their subtitle is yellow too.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

@Composable
internal fun LazyItemScope.DevicesItem(devices: State<List<Dev>>, mio: String, onOpenDevice: (String) -> Unit) {
    CardBox {
        // Reading devices.value during composition makes the card recompose when that State
        // changes; an empty list leaves an empty card.
        for (d in devices.value) {
            // The current device is matched by hash, not by id, so only a row whose hash equals
            // mio gets the extra label.
            val same = d.hash == mio
            // Modifier order matters: the 6dp padding of the removal frame comes first, so the
            // border sits inset and both the click area and the 14/12dp inner padding fall inside
            // it.
            Row(
                Modifier
                    .fillMaxWidth()
                    .then(
                        // Devices being removed get a yellow frame
                        if (d.inRimozione)
                            Modifier.padding(6.dp)
                                .border(1.5.dp, Giallo, RoundedCornerShape(14.dp))
                                .background(Giallo.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
                        else Modifier)
                    .clickable { onOpenDevice(d.id) }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                BadgeConPallino(d)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column only the leftover width, so long names and
                // subtitles get ellipsized instead of pushing the arrow off the row.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(d.name, color = textPrimary,
                            fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                        if (same) Text("  " + tr("dv.questo"), color = accent,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // A subtitle reads, for example, status · Android · version. Any platform
                    // value other than "windows" shows as Android, and a blank version falls back
                    // to the translated unknown-version text.
                    Text(listOf(
                        statoDi(d),
                        if (d.platform == "windows") "Windows" else "Android",
                        d.versione.ifBlank { tr("dv.versioneIgnota") },
                    ).joinToString(" · "),
                        color = if (d.inRimozione) Giallo else text2, fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = text3)
            }
        }
    }
}
