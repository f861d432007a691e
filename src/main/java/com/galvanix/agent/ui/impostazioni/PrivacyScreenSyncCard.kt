package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

/** The usage-sync card, hoisted out of the LazyListScope lambda. */
/**
 * The item scope is ignored. prefs stays a State so the row reads the current map itself.
 */
@Composable
internal fun LazyItemScope.PrivacyScreenSyncCard(prefs: State<Map<String, String>>) {
    // The toggle holds only the State, so the map is read when the row composes, not when the
    // card is built.
    CardBox { PrivacyScreenSyncToggle(prefs) }
}
