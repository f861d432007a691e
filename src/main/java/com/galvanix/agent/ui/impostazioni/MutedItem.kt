/*
 * Shows a settings entry as plain muted text through Muted.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted

@Composable
internal fun MutedItem(text: String) {
    Muted(text)
}
