/*
 * Holds a fixed string and composes it through Muted when Content is called.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.Composable

import com.galvanix.agent.ui.components.Muted

internal class MutedItem(
    private val text: String
) {
    @Composable
    fun Content() {
        Muted(text)
    }

}
