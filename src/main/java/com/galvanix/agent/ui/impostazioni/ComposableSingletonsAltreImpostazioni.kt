package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Shared, non-capturing list item contents used by the other-settings screen
internal object AltreImpostazioniLambdas {
    /**
     * Each entry captures no local state, so one instance is created once and reused by every
     * composition. A value captured here would keep its first value rather than follow later
     * changes.
     */
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("ob.tuoiObiettivi"))
    }
    internal var lambda_2: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.nessunObiettivo"))
    }
    internal var lambda_3: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.modificaArrivo"))
    }
    internal var lambda_4: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.stato"))
    }
    internal var lambda_5: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.linkCondividere"))
    }
    internal var lambda_6: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.cosE"))
    }
    internal var lambda_7: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("al.garanteCosE"))
    }
    internal var lambda_8: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("al.connessione"))
    }
    internal var lambda_9: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("ttl.permessi"))
    }
}
