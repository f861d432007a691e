/*
 * Lazy-list item drawing the Sezione heading labelled set.statsRaccolte.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/**
 * Wording is looked up through tr from that key.
 */
internal val statsRaccolteHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("set.statsRaccolte"))

}
