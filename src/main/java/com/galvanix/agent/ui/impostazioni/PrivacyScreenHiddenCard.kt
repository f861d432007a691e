package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

/** "Hidden apps" card, hoisted out of the LazyListScope lambda. */
internal class PrivacyScreenHiddenCard(
    private val onOpen: (String) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) { invoke() }

    @Composable
    private fun invoke() {
        // The card passes its callback unchanged to the badge row, which builds the click handler.
        CardBox(content = PrivacyScreenHiddenBadgeContent(onOpen))
    }
}
