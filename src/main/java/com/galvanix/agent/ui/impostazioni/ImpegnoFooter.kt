/*
 * Wraps GaranteRowContent in a CardBox as a lazy-list item, passing onOpen and the guardian state
 * through unchanged.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galvanix.agent.ui.components.CardBox

@Composable
internal fun LazyItemScope.ImpegnoFooter(onOpen: (String) -> Unit, guardian: State<String?>) {
    CardBox {
        GaranteRowContent(onOpen = onOpen, guardian = guardian)
    }
}
