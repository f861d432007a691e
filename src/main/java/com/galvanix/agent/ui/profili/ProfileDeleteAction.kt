/*
 * Builds a suspend action that deletes the profile at /profiles/<id>. It then sets msg to a
 * localized success or failure text and increments reload whatever the outcome.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope

private fun ProfileDeleteAction(
    repo: BlockerRepository,
    ui: ProfileUi,
    msg: MutableState<String>,
    reload: MutableIntState,
): suspend (CoroutineScope) -> Unit = { scope: CoroutineScope ->
        val ok = repo.delete("/profiles/${ui.id}")
        msg.value = if (ok) tr("pro.eliminato") else tr("pro.nonEliminabile")
        reload.intValue = reload.intValue + 1
}
