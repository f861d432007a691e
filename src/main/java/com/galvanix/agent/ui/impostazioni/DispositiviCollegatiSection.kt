/*
 * Provides one shared composable that renders the tr-localized linked-devices title through
 * Sezione.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Section header item for the linked-devices list
internal object DispositiviCollegatiSection {
    /**
     * Being var, reassigning it replaces the header that every reader renders.
     */
    internal var header: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("pf.dispositiviCollegati"))
    }
}
