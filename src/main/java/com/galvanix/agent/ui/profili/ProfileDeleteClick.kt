/*
 * Returns a click handler that launches the profile delete on the given scope. The click returns
 * right away, and the message and reload updates happen once the request finishes.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ProfileDeleteClick(
    scope: CoroutineScope,
    repo: BlockerRepository,
    ui: ProfileUi,
    msg: MutableState<String>,
    reload: MutableIntState,
): () -> Unit = {
        scope.launch { repo.delete("/profiles/${ui.id}").let {
            msg.value = if (it) tr("pro.eliminato") else tr("pro.nonEliminabile")
            reload.value++
        } }
}
