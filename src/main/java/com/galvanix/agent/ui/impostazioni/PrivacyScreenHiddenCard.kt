package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

/** "Hidden apps" card, hoisted out of the LazyListScope lambda. */
@Composable
internal fun LazyItemScope.PrivacyScreenHiddenCard(onOpen: (String) -> Unit) {
    // The card passes its callback unchanged to the badge row, which builds the click handler.
    CardBox { PrivacyScreenHiddenBadgeContent(onOpen) }
}
