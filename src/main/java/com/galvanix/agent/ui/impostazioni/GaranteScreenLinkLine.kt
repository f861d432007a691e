/*
 * Row showing the raw link text as its title with a localized send-link hint below.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun ColumnScope.GaranteScreenLinkLine(link: State<String?>) {
    // The non-null assertion throws during composition if the link is null.
    val linkText = link.value!!
    Riga(
        linkText,
        tr("al.inviaLink")
    )
}
