/*
 * Shows the blocking/goals settings screen from values read out of ConfigStore. Threshold, prefs
 * and impegno are loaded into remembered state, reloaded on every resume, and passed to
 * BloccoObiettiviItem, the only item of a LazyColumn inside a SubScreen.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.galvanix.agent.ui.components.BadgeRow
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.BgDeep
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.teal

/** Schermata della sezione BLOCCO/OBIETTIVI: soglia, blocco obiettivi, eccezioni, impegno,
 *  garante e amministratore dispositivo. */
@Composable
fun BloccoObiettiviScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    val ctx = LocalContext.current
    // The threshold is kept as its string form, so that string is what reaches the item.
    var threshold by remember { mutableStateOf(ConfigStore.getThreshold(ctx).toString()) }
    var prefs by remember { mutableStateOf(ConfigStore.getPrefs(ctx)) }
    var impegno by remember { mutableStateOf(ConfigStore.getImpegno(ctx)) }
    // Keyed on Unit, the effect is not restarted by recomposition; its body runs at each resume,
    // so values changed while this screen was paused are read again.
    androidx.lifecycle.compose.LifecycleResumeEffect(Unit) {
        threshold = ConfigStore.getThreshold(ctx).toString()
        prefs = ConfigStore.getPrefs(ctx)
        impegno = ConfigStore.getImpegno(ctx)
        // The effect must end with a pause/dispose block; nothing here needs releasing, so it is
        // empty.
        onPauseOrDispose { }
    }
    SubScreen("Blocco degli obiettivi", background = BgDeep, onBack = onBack) {
        LazyColumn {
            item {
                BloccoObiettiviItem(onOpen, threshold, prefs, impegno)
            }
        }
    }
}
