/*
 * Renders four preference toggle rows separated by dividers; reading prefs.value here makes them
 * recompose whenever the map is replaced.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.i18n.tr

/** The statistics and ask-intent toggle rows, hoisted out of the card call site. */
@Composable
internal fun ColumnScope.PrivacyScreenStatsToggles(prefs: State<Map<String, String>>) {
    // The trailing flag is true only for the apps and browsing rows, and false for the incognito
    // and ask-intent rows.
    PrefToggleRow(prefs.value, "stats_apps", tr("set.statsApp"), tr("set.statsAppSub"), true)
    RowDivider()
    PrefToggleRow(prefs.value, "stats_browsing", tr("set.statsNav"), tr("set.statsNavSub"), true)
    RowDivider()
    PrefToggleRow(prefs.value, "stats_incognito", tr("set.statsIncognito"), tr("set.statsIncognitoSub"), false)
    RowDivider()
    PrefToggleRow(prefs.value, "ask_intent", tr("set.chiediMotivo"), tr("set.chiediMotivoSub"), false)
}
