/*
 * Shows the pre-block notice choice (off, 5, 10 or 15 minutes) through PrefSegment, using the
 * current prefs map.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.RinviiPrefsItem(prefs: State<Map<String, String>>) {
    // prefs.value is read here, so a new map recomposes this item.
    PrefSegment(
        prefs.value,
        "preblock_notice",
        "",
        listOf(
            "" to tr("set.off"),
            "5" to "5 min",
            "10" to "10 min",
            "15" to "15 min",
        ),
    )
}
