/*
 * Renders the permissions shield row inside a column, picking its colour and subtitle from tuttoOk
 * and mancano and routing taps through permessoOpenAction.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.BadgeRow
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.green

// La riga-scudo permessi: verde se tutto concesso, ambra altrimenti,
// col conteggio dei mancanti. Tap → pagina permessi.
@Composable
internal fun ColumnScope.ShieldBadge(tuttoOk: Boolean, mancano: Int, onOpen: (String) -> Unit) {
    // tuttoOk overrides mancano; otherwise 1 uses the singular key and any other count, such as 3
    // or 0, uses al.permessiMancaN with that number; remember keeps one click lambda until onOpen
    // changes.
    BadgeRow(
        Icons.Default.Shield,
        if (tuttoOk) green else amber,
        tr("al.gestisciPermessi"),
        sub = if (tuttoOk) tr("al.permessiOk")
        else if (mancano == 1) tr("al.permessiMancaUno") else tr("al.permessiMancaN", mancano),
        onClick = remember(onOpen) { permessoOpenAction(onOpen) }
    )
}
