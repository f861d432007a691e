package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.ui.components.CardBox

class GaranteCardItem(
    private val onOpen: (String) -> Unit,
    private val guardian: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CardBox {
            // run puts the ColumnScope receiver in scope, which the invoke extension needs to be
            // called.
            GaranteRowContent(onOpen = onOpen, guardian = guardian).run { invoke() }
        }
    }
}
