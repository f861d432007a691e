/*
 * Emits the rows of the Sempre card into a column. Group rows only open the group. App rows share
 * selMode and sel with the caller, so a tap toggles the id or opens the app, depending on the mode
 * at tap time. Site rows and the shorts row ignore selection entirely.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.cosa.Gruppo
import com.galvanix.agent.ui.i18n.tr

/**
 * Blocca sempre: gruppi + app + siti + blocco shorts. Rows always come in this order: groups, then
 * apps, then sites, then at most one shorts row.
 */
@Composable
internal fun ColumnScope.SempreCardContent(
    grSempre: List<Gruppo>,
    sempre: List<AppEntity>,
    sitiSempre: List<SiteEntity>,
    shorts: Set<String>,
    onOpenShort: () -> Unit,
    selMode: MutableState<Boolean>,
    onOpenGruppo: (String) -> Unit,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    onOpenSiti: () -> Unit,
) {
                // Groups receive selMode's current value but no sel state. A tap always calls
                // onOpenGruppo with the group's name, in either mode.
                grSempre.forEach { gruppo -> GruppoRiga(gruppo, selMode.value) { onOpenGruppo(gruppo.name) } }
                // listType picks both the altreRegole tag and the chip: "blacklist_permanent"
                // gives "sempre" with bl.ora, and any other value gives "orario" with bl.orario.
                sempre.forEach { app ->
                    RegolaRow(
                        app.name, altreRegole(app, if (app.listType == "blacklist_permanent") "sempre" else "orario"), iconByPkg[app.packageId],
                        selectMode = selMode.value, selected = app.id in sel.value,
                        onOpen = remember(app, onOpenApp) { {
                            // Does the same as ObiettiviAppToggleAction, written inline. selMode
                            // is read when the row is tapped, so one remembered lambda still
                            // follows mode changes.
                            if (selMode.value) { sel.value = toggle(sel.value, app.id) } else { onOpenApp(app.id) }
                        } },
                        onLongPress = remember(app) { { tieni(app.id) } },
                    ) { BloccoChip(if (app.listType == "blacklist_permanent") tr("bl.ora") else tr("bl.orario")) }
                }
                // Every site row shows bl.ora, can't be selected and opens onOpenSiti.
                sitiSempre.forEach { site ->
                    RegolaRow(site.domain, "", null, selectMode = false, selected = false, onOpen = onOpenSiti) { BloccoChip(tr("bl.ora")) }
                }
                // Only whether shorts is empty matters. One entry or many still give one row.
                if (shorts.isNotEmpty()) {
                    // Newlines in the bl.shortReel text become spaces, so "A\nB" is shown as "A
                    // B".
                    RegolaRow(tr("bl.shortReel").replace("\n", " "), "", null, selectMode = false, selected = false, onOpen = onOpenShort) {
                        BloccoChip(tr("sx.chipAppe"))
                    }
                }

    }
