package com.galvanix.agent.ui.impostazioni

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Adjust
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.teal
import com.galvanix.agent.ui.theme.text2

// Card con le righe principali delle impostazioni: ogni riga apre la sua sotto-vista tramite onOpen
/**
 * Draws the rows in a fixed order: blocking, snoozes, profiles, notifications, general. Each
 * row passes its own key to onOpen.
 */
@Composable
internal fun ImpostazioniRegoleItem(onOpen: (String) -> Unit) {
    CardBox {
        val adjust = Icons.Default.Adjust
        val accentColor = accent
        val bloccoTitle = tr("ttl.impBlocco")
        // The handler is rebuilt only when onOpen changes; otherwise the same instance is
        // reused and ImpRow gets a stable click.
        // Opens the sub-view keyed "imp-blocco". The rows below follow the same
        // pattern with their own keys.
        val bloccoClick = remember(onOpen) { { onOpen("imp-blocco") } }
        ImpRow(adjust, accentColor, bloccoTitle, null, bloccoClick)
        val bolt = Icons.Default.Bolt
        val amberColor = amber
        val rinviiTitle = tr("ttl.impRinvii")
        val rinviiClick = remember(onOpen) { { onOpen("imp-rinvii") } }
        ImpRow(bolt, amberColor, rinviiTitle, null, rinviiClick)
        // Uses the same icon and colour as the blocking row. Only the title and key
        // differ.
        val profiliIcon = Icons.Default.Adjust
        val profiliColor = accent
        val profiliTitle = tr("pro.titolo")
        val profiliClick = remember(onOpen) { { onOpen("profili") } }
        ImpRow(profiliIcon, profiliColor, profiliTitle, null, profiliClick)
        val notifications = Icons.Default.Notifications
        val tealColor = teal
        val notificheTitle = tr("ad.notifiche")
            // The notifications row opens "preferenze", not a key named after its
            // title.
        val notificheClick = remember(onOpen) { { onOpen("preferenze") } }
        ImpRow(notifications, tealColor, notificheTitle, null, notificheClick)
        val settings = Icons.Default.Settings
        val text2Color = text2
        val generaleTitle = tr("ttl.impGenerale")
        val generaleClick = remember(onOpen) { { onOpen("imp-generale") } }
        ImpRow(settings, text2Color, generaleTitle, null, generaleClick)
    }
}
