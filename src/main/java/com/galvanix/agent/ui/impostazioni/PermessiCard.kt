package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

// La card permessi: la checklist di tutti i permessi con il loro stato,
// come item della LazyColumn.
@Composable
internal fun LazyItemScope.PermessiCard(voci: List<Permessi.Voce>) = CardBox {
    // PermessiRows extends ColumnScope, which the CardBox lambda supplies.
    PermessiRows(voci)
}
