package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.ui.cosa.Gruppo

/** Card «limite»: prima i gruppi con limite, poi le app con limite. */
@Composable
internal fun ColumnScope.LimitCardsContent(
    grLimite: List<Gruppo>,
    conLimite: List<AppEntity>,
    selMode: MutableState<Boolean>,
    onOpenGruppo: (String) -> Unit,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    aperture: Map<String, Int>,
    usoMs: MutableState<Map<String, Long>>,
) {
        apply {
            // Group actions are built again on every composition; only the app actions below are
            // remembered.
            for (g in grLimite) GruppoRiga(g, selMode.value, GruppoOpenAction(onOpenGruppo, g))
            for (a in conLimite) {
                val app = a
                // remember keeps one action instance per app across recompositions.
                // LimiteAppToggleAction is also rebuilt when onOpenApp changes, but LimiteAppTieniAction is
                // keyed on app only. Both hold selMode and sel as State, so a reused instance
                // still sees the current selection.
                RegolaRow(
                    app.name, altreRegole(app, "limite"), iconByPkg[app.packageId],
                    selMode.value, app.id in sel.value,
                    remember(app, onOpenApp) { LimiteAppToggleAction(app, onOpenApp, selMode, sel) },
                    remember(app) { LimiteAppTieniAction(tieni, app) },
                ) { LimiteValoreContent(app, aperture, usoMs) }
            }
        }
    }
