/*
 * Provides six LazyColumn item lambdas: five draw a Sezione heading and one draws Muted text, each
 * string fetched through tr by key. As top-level values they are built once, and the same instance
 * is passed at every use.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/** ComposableSingletons — Impostazioni. Le lambda degli item del LazyColumn estratte. */
internal val impostazioniRegoleHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("imp.sezRegole"))
}

internal val impostazioniDispositiviHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("imp.sezDispositivi"))
}

internal val impostazioniDatiHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(
        tr("imp.sezDati"),
    )
}

internal val impostazioniInfoHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(
        tr("imp.sezInfo"),
    )
}

internal val impostazioniAccountHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("imp.sezAccount"))
}

/**
 * Unlike the headers above, this one renders a Muted note rather than a Sezione.
 */
internal val scaricaDatiNote: @Composable LazyItemScope.() -> Unit = {
    Muted(tr("imp.scaricaWeb"))
}
