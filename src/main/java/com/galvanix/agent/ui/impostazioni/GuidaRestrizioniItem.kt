/*
 * Wraps GuidaRestrizioniCard as a LazyColumn item lambda, created once at top level for reuse.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.onboarding.GuidaRestrizioniCard

internal val guidaRestrizioniItem: @Composable LazyItemScope.() -> Unit = {
    GuidaRestrizioniCard()
}
