package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

import kotlinx.coroutines.CoroutineScope

class ImpegnoActionItem(
    private val busy: MutableState<Boolean>,
    private val selMins: MutableIntState,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val selMethod: MutableState<String>,
    private val msg: MutableState<String>,
    private val reload: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PrimaryButton(
            text = if (busy.value) tr("fo.avvio") else tr("im.avviaDi", label(selMins.intValue)), enabled = !busy.value, onClick = ImpegnoClickAction(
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
}
