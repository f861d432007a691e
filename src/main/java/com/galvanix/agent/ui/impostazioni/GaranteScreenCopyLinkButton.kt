/*
 * Lazy-list item showing a localized copy-link button that copies the link held in the given state
 * to the clipboard.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalClipboardManager
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.GaranteScreenCopyLinkButton(link: State<String?>) {
    val clip = LocalClipboardManager.current
    // A fresh action is built on each recomposition; it captures the state object, not its value.
    PrimaryButton(
        tr("al.copiaLink"),
        onClick = com.galvanix.agent.ui.impostazioni.GaranteScreenCopyLinkAction(clip, link)
    )
}
