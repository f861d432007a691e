/*
 * Lazy-list item that wraps the guardian summary line in a card; the line reads the guardian state
 * itself.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

@Composable
internal fun LazyItemScope.GaranteScreenGuardianCard(guardian: State<String?>) {
    CardBox {
        GaranteScreenGuardianLine(guardian)
    }
}
