/*
 * Click handler that copies the current link text onto the clipboard as plain annotated text.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class GaranteScreenCopyLinkAction(private val clip: ClipboardManager, private val link: State<String?>):
    () -> Unit {
    override fun invoke() {
        // Read at click time, so the newest link is copied; a null link throws.
        val linkText = link.value!!
        clip.setText(AnnotatedString(linkText))
    }
}
