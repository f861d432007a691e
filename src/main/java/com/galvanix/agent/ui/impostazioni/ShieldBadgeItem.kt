package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

// Card permessi in forma di riga-scudo (vedi ShieldBadge): apre la pagina
// permessi sul tap.
@Composable
internal fun LazyItemScope.ShieldBadgeItem(
    tuttoOk: Boolean,
    mancano: Int,
    onOpen: (String) -> Unit,
) = CardBox {
    // ShieldBadge extends ColumnScope, which the CardBox lambda provides here.
    ShieldBadge(tuttoOk, mancano, onOpen)
}
