/*
 * Wraps DettaglioGiorno for one GiornoSerie as lazy-list item content.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun dettaglioGiornoItem(g: GiornoSerie): @Composable LazyItemScope.() -> Unit = {
    DettaglioGiorno(g)
}
