/*
 * Places the guarantor card as a lazy list item by wrapping GaranteCardContent in a CardBox, with
 * the same onOpen callback and guardian state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.components.CardBox

// ---------- Garante ----------

internal class GaranteItemContent(
    private val onOpen: (String) -> Unit,
    private val guardian: MutableState<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        CardBox(content = GaranteCardContent(onOpen, guardian))
    }
}
