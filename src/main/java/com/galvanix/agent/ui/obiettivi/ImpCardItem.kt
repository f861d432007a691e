/*
 * Adapts one Imp and its open callback into a lazy-list item that renders an ImpCard with them.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ImpCardItem(
    private val imp: ObiettiviTabViewModel.Imp,
    private val onOpenImpegno: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        ImpCard(imp, onOpenImpegno)
    }
}
