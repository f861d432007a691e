package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

/** Opens the delete confirmation, hoisted out of the button call site. */
internal class PrivacyScreenConfirmOpen(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only ever sets true. Nothing here sets it back to false.
     */
    override fun invoke() { confirm.value = true }
}
