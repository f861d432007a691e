package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

/** The statistics card, hoisted out of the LazyListScope lambda. */
/**
 * The item scope is ignored. Passing prefs as State rather than a map means the read happens
 * in the toggle rows.
 */
@Composable
internal fun LazyItemScope.PrivacyScreenStatsCard(prefs: State<Map<String, String>>) {
    // The toggles object holds only the State, so its rows still read the current map whenever
    // they recompose.
    CardBox { PrivacyScreenStatsToggles(prefs) }
}
