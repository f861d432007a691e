package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/* ── Consensi / Privacy (informativa, termini, diritti Web) ── */
internal val documentiHeader: @Composable LazyItemScope.() -> Unit = {

    Sezione(tr("gdpr.documenti"))
}
