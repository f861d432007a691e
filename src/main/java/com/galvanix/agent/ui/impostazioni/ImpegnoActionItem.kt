/*
 * Renders the start button for an impegno. The label depends on busy and the selected duration.
 * The click is handed to ImpegnoStartAction together with the shared states, so that action can
 * update busy, msg and reload.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ImpegnoStartButton(busy: MutableState<Boolean>, selMins: MutableIntState, scope: CoroutineScope, repo: BlockerRepository, selMethod: MutableState<String>, msg: MutableState<String?>, reload: MutableIntState) {
    PrimaryButton(
        text = if (busy.value) tr("fo.avvio") else tr("im.avviaDi", label(selMins.intValue)), enabled = !busy.value, onClick = ImpegnoStartAction(
            scope,
            busy,
            repo,
            selMins,
            selMethod,
            msg,
            reload,
        )
    )
}
