package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

/**
 * A card item that wraps the guardian line and passes the same State through.
 */
internal class GaranteScreenGuardianCard(private val guardian: State<String?>):
    @Composable
    (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CardBox(
            content = com.galvanix.agent.ui.impostazioni.GaranteScreenGuardianLine(guardian)
        )
    }
}
