/*
 * Renders the card for creating a new profile: a name field, a horizontally scrolling row of app
 * chips, fields for sites and keywords, and a create button. All input lives in state holders
 * passed in by the caller, so each edit here writes straight into state the caller shares. The
 * button hands that same state, along with scope, repo, msg and reload, to CreateProfile. The
 * button stays disabled while busy is true or the name is blank.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2

import kotlinx.coroutines.CoroutineScope

/**
 * Scheda di creazione di un nuovo profilo: nome, app, siti, parole chiave e pulsante Crea.
 */
internal class ProfiliAppsItem(
    private val name: MutableState<String>,
    private val installed: State<List<InstalledAppEntity>>,
    private val appsSel: MutableState<Set<String>>,
    private val sites: MutableState<String>,
    private val keywords: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val msg: MutableState<String>,
    private val reload: MutableIntState
) {
    @Composable
    fun Content() {
        CardBox {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {

                FieldText(name.value, { name.value = it }, tr("gen.nome"), tr("pro.esNome"))

                Text(tr("pro.app"), color = text2, fontSize = 12.5.sp)
                // Mostro tutte le app di distrazione rilevate più quelle già selezionate
                val isShown = installed.value.filter {
                    // An app is listed if its kind is exactly "distrazione" or it is already
                    // selected, so a chosen app stays visible and can be deselected; only the
                    // first 40 after sorting are kept.
                    it.kind == "distrazione" || appsSel.value.contains(it.packageId)
                }.sortedWith(ProfiliAppOrder()).take(40)
                // Scroll orizzontale dei chip
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    isShown.forEach { app ->
                        val label = app.label.ifBlank { app.packageId }
                        val isOn = appsSel.value.contains(app.packageId)
                        Chip(label, isOn, {
                            // The click reads the current set rather than the captured isOn, then
                            // assigns a new set, so the state change is observed and the row
                            // recomposes.
                            appsSel.value = if (appsSel.value.contains(app.packageId)) {
                                appsSel.value - app.packageId
                            } else {
                                appsSel.value + app.packageId
                            }
                        })
                    }
                }
                FieldText(sites.value, { sites.value = it }, tr("pro.siti"), "youtube.com, reddit.com")
                FieldText(keywords.value, { keywords.value = it }, tr("pro.parole"), "game")
                // While busy is true the label becomes an ellipsis; the CreateProfile handler is
                // rebuilt on each recomposition from the shared state holders.
                PrimaryButton(if (busy.value) "…" else tr("pro.crea"), enabled = !busy.value && name.value.isNotBlank(), onClick = CreateProfile(scope, busy, repo, name, appsSel, sites, keywords, msg, reload))
            }
        }
    }

}
