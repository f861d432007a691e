package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.teal

// Card Dispositivi: dispositivi collegati, download dal sito e salute
/**
 * Remembers its click handlers as the main settings card does. ctx is needed only for the
 * download link.
 */
@Composable
internal fun DispositiviItem(onOpen: (String) -> Unit, ctx: Context) {
    CardBox {
        val devices = Icons.Default.Devices
        val accentColor = accent
        val dispositiviTitle = tr("pf.dispositiviCollegati")
        // Keeps the devices handler across recompositions until onOpen changes.
        // Opens the sub-view keyed "dispositivi".
        val dispositiviClick = remember(onOpen) { { onOpen("dispositivi") } }
        ImpRow(devices, accentColor, dispositiviTitle, null, dispositiviClick)
        // This is the only row with a subtitle, and the only one that opens a site
        // path instead of a sub-view. Its click is built inline on each run, not
        // remembered.
        ImpRow(Icons.Default.Download, teal, tr("imp.download"), tr("imp.downloadSub"), { openWeb(ctx, "/download") })
        val warning = Icons.Default.Warning
        val tealColor = teal
        val saluteTitle = tr("ttl.salute")
        // Opens the sub-view keyed "salute".
        val saluteClick = remember(onOpen) { { onOpen("salute") } }
        ImpRow(warning, tealColor, saluteTitle, null, saluteClick)
    }
}
