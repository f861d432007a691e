/*
 * Draws the hidden-apps badge row; a click passes the route stats-nascoste to onOpen through
 * PrivacyScreenOpenHidden.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.BadgeRow
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2

/** The hidden-apps badge row, hoisted out of the card call site. */
@Composable
internal fun ColumnScope.PrivacyScreenHiddenBadgeContent(onOpen: (String) -> Unit) {
    // Keyed on onOpen, so a new callback from the caller builds a fresh wrapper instead of reusing
    // one that calls the old callback.
    val open = remember(onOpen) { PrivacyScreenOpenHidden(onOpen) }
    BadgeRow(
        icon = Icons.Default.VisibilityOff,
        color = text2,
        title = tr("set.appNascoste"),
        sub = tr("set.appNascosteSub"),
        onClick = open,
    )
}
