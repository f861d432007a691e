package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/**
 * Intestazione della sezione rinvii al giorno.
 * internal: invocato cross-file da ImpCategorie.
 */
internal val rinviiPerDayHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("pf.rinviiGiorno"))
}
