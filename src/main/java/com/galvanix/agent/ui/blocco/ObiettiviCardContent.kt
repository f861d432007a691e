/*
 * Emits the rows for one card into a column: a RegolaRow for each app in finoObiettivi, then one
 * for each site in sitiObiettivi. App rows share selMode and sel with the caller, so a tap either
 * changes sel or calls onOpenApp, depending on the mode at that moment, and a long press goes to
 * tieni. Site rows ignore selection and send every tap to onOpenSiti.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.i18n.tr

/** Fino al tuo obiettivo: app e siti. */
@Composable
internal fun ColumnScope.ObiettiviCardContent(
    finoObiettivi: List<AppEntity>,
    sitiObiettivi: List<SiteEntity>,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    selMode: MutableState<Boolean>,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    onOpenSiti: () -> Unit,
) {
                // Handlers are remembered per app, so each row keeps the same instances across
                // recompositions. ObiettiviAppToggleAction reads selMode and sel only when tapped.
                finoObiettivi.forEach { app ->
                    RegolaRow(
                        app.name, altreRegole(app, "obiettivi"), iconByPkg[app.packageId],
                        selectMode = selMode.value, selected = app.id in sel.value,
                        onOpen = remember(app, onOpenApp) { ObiettiviAppToggleAction(app, onOpenApp, selMode, sel) },
                        onLongPress = remember(app) { ObiettiviAppTieniAction(tieni, app) },
                    ) { BloccoChip(tr("bl.probeMetaTap")) }
                }
                // Site rows pass an empty detail string, a null icon and no onLongPress, and are
                // never marked selected, so site ids never enter sel.
                sitiObiettivi.forEach { site ->
                    RegolaRow(site.domain, "", null, selectMode = false, selected = false, onOpen = onOpenSiti) {
                        // Uses the same chip key as the app rows above.
                        BloccoChip(tr("bl.probeMetaTap"))
                    }
                }

    }
