/*
 * Wraps a fixed note so it can be shown as a Muted lazy-list item.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galvanix.agent.ui.components.Muted

class MutedNoteItem(private val note: String) {
    @Composable
    operator fun LazyItemScope.invoke() { Muted(note) }
}
