/*
 * Renders the general settings card as a lazy list item. The language and theme selectors apply
 * their choice to I18n or Config right away, then save it through the repository on the given
 * scope. Week start and opening tab go through PrefSegment, which reads the observed prefs map.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.GeneraleItem(
    ctx: Context,
    scope: CoroutineScope,
    repo: BlockerRepository,
    prefsState: State<Map<String, String>>,
) {
    // Reading through the delegate makes this item recompose when the prefs map changes.
    val prefs by prefsState
    CardBox {
        SubLabel(tr("set.lingua"))
        Box16 {
            val lang = I18n.lang
            // Only "en" selects index 1 and anything else shows Italian. Picking an index sets the
            // live language, then Config, then saves it in a coroutine.
            SegmentedControl(listOf("Italiano", "English"),
                if (lang == "en") 1 else 0,
                { idx -> val l = if (idx == 1) "en" else "it"; I18n.setLanguage(l); Config.setLanguage(ctx, l); scope.launch { repo.savePref("language", l) } })
        }

        SubLabel(tr("set.tema"))
        Box16 {
            val keys = listOf("auto", "dark", "light")
            // An empty stored value falls back to "auto"
            val theme = (prefs["theme"]?.ifEmpty { null }) ?: "auto"
            // An unknown stored theme such as "sepia" gives indexOf -1, which is raised to 0 and
            // shows "auto".
            SegmentedControl(listOf(tr("set.auto"), tr("set.scuro"), tr("set.chiaro")),
                keys.indexOf(theme).coerceAtLeast(0),
                { idx -> val t = keys[idx]; Config.setTheme(ctx, t); scope.launch { repo.savePref("theme", t) } })
        }

        SubLabel(tr("set.inizioSettimana"))
        Box16 { PrefSegment(prefs, "week_start", "mon", listOf("mon" to tr("set.lunedi"), "sun" to tr("set.domenica"))) }

        SubLabel(tr("set.tabApertura"))
        // Each pair joins a stored key with its translated label.
        Box16 { PrefSegment(prefs, "start_tab", "blocco",
            listOf("obiettivi" to tr("tab.obiettivi"), "blocco" to tr("tab.blocco"), "utilizzo" to tr("tab.statistiche"))) }
    }
}
