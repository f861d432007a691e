/*
 * Places the guarantor card as a lazy list item by wrapping GaranteCardContent in a CardBox, with
 * the same onOpen callback and guardian state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.CardBox

// ---------- Garante ----------

@Composable
internal fun LazyItemScope.ImpegnoGuardianCard(onOpen: (String) -> Unit, guardian: State<String?>) {
    CardBox { GaranteCardContent(onOpen, guardian) }
}
