package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.i18n.tr

/** The usage-sync toggle row, hoisted out of the card call site. */
@Composable
internal fun ColumnScope.PrivacyScreenSyncToggle(prefs: State<Map<String, String>>) {
    // prefs.value is read during composition, so an updated map recomposes this row with the
    // new value.
    PrefToggleRow(prefs.value, "usage_sync", tr("set.syncDisp"), tr("set.syncDispSub"), false)
}
