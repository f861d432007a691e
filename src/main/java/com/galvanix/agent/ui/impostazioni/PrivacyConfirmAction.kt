/*
 * Confirm handler for the privacy delete dialog. It closes the dialog, then runs
 * privacyScreenDelete in the given scope, passing msg along.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PrivacyConfirmAction(
    private val scope: CoroutineScope,
    private val confirm: MutableState<Boolean>,
    private val repo: BlockerRepository,
    private val msg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the launch, so the dialog is gone while the delete is still
        // running.
        confirm.value = false
        scope.launch { privacyScreenDelete(repo, msg) }
    }
}
