/*
 * Holds three LazyColumn item lambdas, each showing a Sezione heading with text looked up through
 * tr by a fixed key; as top-level values each is built once.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/** ComposableSingletons — finestra di impegno. Lambda item del LazyColumn estratte. */
internal val impegnoQuantoHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("im.quanto"))
}

/**
 * Uses nothing from its LazyItemScope receiver, like the other two.
 */
internal val impegnoEsciAnticipoHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("im.esciAnticipo"))
}

internal val impegnoUscitaHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("im.uscita"))
}
