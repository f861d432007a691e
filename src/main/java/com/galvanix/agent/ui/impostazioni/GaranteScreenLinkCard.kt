package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

/**
 * A card item for the link line, so it also needs a non-null link.
 */
internal class GaranteScreenLinkCard(private val link: State<String?>):
    @Composable
    (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CardBox(
            content = com.galvanix.agent.ui.impostazioni.GaranteScreenLinkLine(link)
        )
    }
}
