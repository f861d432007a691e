/*
 * Renders one settings card in a lazy list with three rows: change password, sign out and delete
 * account. Each row sends a fixed string key to the single onOpen callback, so the caller decides
 * what each key opens.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.runtime.Composable

import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2

@Composable
fun LazyItemScope.ImpostazioniAccountItem(onOpen: (String) -> Unit) {
    // Wrapping each call in a lambda means onOpen runs only when the row is tapped, not while the
    // card is being composed; the caller must handle exactly these key strings.
    val cambiaPassword = { onOpen("cambia-password") }
    val esci = { onOpen("esci") }

    CardBox {
        ImpRow(
            Icons.Default.Key,
            text2,
            tr("ttl.cambiaPassword"),
            null,
            cambiaPassword
        )
        // Sign-out and account deletion use the red tint, while the password row uses text2; none
        // of the rows pass a subtitle.
        ImpRow(Icons.AutoMirrored.Filled.Logout, red, tr("ttl.esci"), null, esci)
        ImpRow(Icons.Default.Delete, red, tr("ttl.eliminaAccount"), null) {
            onOpen("elimina-account")
        }
    }
}
