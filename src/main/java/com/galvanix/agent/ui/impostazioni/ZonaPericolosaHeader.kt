package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/**
 * Sezione "Zona pericolosa". internal: invocato cross-file da DispositiviScreen.
 */
internal val zonaPericolosaHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("dv.zonaPericolosa"))
}
