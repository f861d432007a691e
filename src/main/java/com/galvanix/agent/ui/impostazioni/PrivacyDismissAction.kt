/*
 * Dismiss handler for the privacy dialog: it only clears the confirm flag and deletes nothing.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class PrivacyDismissAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}
