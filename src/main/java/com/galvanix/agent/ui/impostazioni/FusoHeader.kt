package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/**
 * Intestazione della sezione fuso orario.
 * internal: invocato cross-file da ImpCategorie.
 */
internal val fusoHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("set.fuso"))
}
