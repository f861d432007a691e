/*
 * Keeps composable list item bodies in one singleton, each rendering a single tr-localized string
 * as either a Sezione header or Muted text. Fields are var, so reassigning one changes what every
 * later reader of that field renders.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Shared, non-capturing list item contents used by the other-settings screen
internal object AltreImpostazioniLambdas {
    /**
     * Its type matches the content parameter of LazyListScope.item, so it can be passed there
     * directly.
     */
    internal var obiettiviHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("ob.tuoiObiettivi"))
    }
    internal var nessunObiettivoNote: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.nessunObiettivo"))
    }
    internal var modificaInArrivoNote: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.modificaArrivo"))
    }
    internal var garanteStatoHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.stato"))
    }
    internal var garanteLinkHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.linkCondividere"))
    }
    internal var garanteCosEHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.cosE"))
    }
    /**
     * Body text for the section that garanteCosEHeader introduces; the two are separate lambdas,
     * so each fills its own list item.
     */
    internal var garanteCosENote: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.garanteCosE"))
    }
    internal var saluteConnessioneHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.connessione"))
    }
    internal var salutePermessiHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("ttl.permessi"))
    }
}
