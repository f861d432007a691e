package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.CardBox

/** Guarantor creation card. */
internal class GaranteCardItem(
    private val canUnlock: androidx.compose.runtime.MutableState<Boolean>,
    private val canApprove: androidx.compose.runtime.MutableState<Boolean>,
) {
    @androidx.compose.runtime.Composable
    operator fun LazyItemScope.invoke() {
        CardBox {
            // The MutableStates themselves are passed, so the content can change the permission
            // flags as well as read them.
            GaranteCardContent(canUnlock, canApprove)
        }
    }
}
