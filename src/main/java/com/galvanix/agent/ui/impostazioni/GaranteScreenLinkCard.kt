/*
 * Lazy-list item that wraps the link line in a card; the link state must hold a value.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

@Composable
internal fun LazyItemScope.GaranteScreenLinkCard(link: State<String?>) {
    CardBox {
        GaranteScreenLinkLine(link)
    }
}
