package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Riga

// Le righe della checklist permessi entro la card: etichetta + stato testuale.
@Composable
internal fun ColumnScope.PermessiRows(voci: List<Permessi.Voce>) {
    // One row per entry in list order; an empty list adds no rows.
    voci.forEach { v ->
        Riga(v.label, trailing = { PermessoStatusText(v) })
    }
}
