package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

/**
 * Vuoto "(nessuno)". internal: invocato cross-file da DispositiviScreen.
 */
internal val nessunDispositivoNote: @Composable LazyItemScope.() -> Unit = {
    Muted(tr("dv.nessuno"))
}
