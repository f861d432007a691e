/*
 * Renders a privacy card of three rows: the first passes "imp-privacy" to onOpen, the other two
 * open web paths through ctx.openWeb.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Policy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2

@Composable
internal fun PrivacyItem(onOpen: (String) -> Unit, ctx: Context) {
    CardBox {
        // remember keyed on onOpen keeps one lambda across recompositions and rebuilds it only
        // when onOpen changes.
        ImpRow(Icons.Default.Lock, red, tr("ttl.impPrivacy"), onClick = remember(onOpen) { { onOpen("imp-privacy") } })
        // Unlike the row above, these two click lambdas are rebuilt on every recomposition.
        ImpRow(Icons.Default.Policy, accent, tr("gdpr.informativa"), onClick = { ctx.openWeb("/privacy") })
        ImpRow(Icons.Default.Description, text2, tr("gdpr.termini"), onClick = { ctx.openWeb("/termini") })
    }
}
