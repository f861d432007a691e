package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.teal

// Card Dispositivi: dispositivi collegati, download dal sito e salute
internal class DispositiviItem(
    private val onOpen: (String) -> Unit,
    private val ctx: Context,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Uses the same skip, trace and remember steps as the main settings card. ctx is needed only
     * for the download link.
     */
    override fun invoke(item: LazyItemScope, composer: Composer, flags: Int) {
        if ((flags and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1191606428, flags, -1, "com.galvanix.agent.ui.impostazioni.ImpostazioniScreen.<anonymous>.<anonymous> (ImpostazioniScreen.kt:92)")
            }
            CardBox(null, rememberComposableLambda(1596989501, true, { cardBox: ColumnScope, innerComposer: Composer, innerFlags: Int ->
                if ((innerFlags and 0x51) == 16 && innerComposer.skipping) {
                    innerComposer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(1596989501, innerFlags, -1, "com.galvanix.agent.ui.impostazioni.ImpostazioniScreen.<anonymous>.<anonymous>.<anonymous> (ImpostazioniScreen.kt:93)")
                    }
                    val devices = Icons.Default.Devices
                    val accentColor = accent
                    val dispositiviTitle = tr("pf.dispositiviCollegati")
                    // Keeps the devices handler across recompositions until onOpen changes or the
                    // slot is empty.
                    innerComposer.startReplaceGroup(355033824)
                    val dispositiviChanged = innerComposer.changed(onOpen)
                    val dispositiviOpen = onOpen
                    var dispositiviRemembered: Any? = innerComposer.rememberedValue()
                    if (dispositiviChanged || dispositiviRemembered == Composer.Companion.Empty) {
                        // Opens the sub-view keyed "dispositivi".
                        dispositiviRemembered = { dispositiviOpen("dispositivi") }
                        innerComposer.updateRememberedValue(dispositiviRemembered)
                    }
                    val dispositiviClick = dispositiviRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(devices, accentColor, dispositiviTitle, null, dispositiviClick, innerComposer, 3072)
                    // This is the only row with a subtitle, and the only one that opens a site
                    // path instead of a sub-view. Its click is built inline on each run, not
                    // remembered.
                    ImpRow(Icons.Default.Download, teal, tr("imp.download"), tr("imp.downloadSub"), { openWeb(ctx, "/download") }, innerComposer, 0)
                    val warning = Icons.Default.Warning
                    val tealColor = teal
                    val saluteTitle = tr("ttl.salute")
                    // The health row keeps its own replace group after the download row. The
                    // remembered slots therefore stay in the order devices, then health.
                    innerComposer.startReplaceGroup(355040955)
                    val saluteChanged = innerComposer.changed(onOpen)
                    val saluteOpen = onOpen
                    var saluteRemembered: Any? = innerComposer.rememberedValue()
                    if (saluteChanged || saluteRemembered == Composer.Companion.Empty) {
                        // Opens the sub-view keyed "salute".
                        saluteRemembered = { saluteOpen("salute") }
                        innerComposer.updateRememberedValue(saluteRemembered)
                    }
                    val saluteClick = saluteRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(warning, tealColor, saluteTitle, null, saluteClick, innerComposer, 3072)
                    // Closes the trace event started for the card content.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }, composer, 54) as Function3<ColumnScope, Composer, Int, Unit>, composer, 48, 1)
            // Closes the trace event started for this list item.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
