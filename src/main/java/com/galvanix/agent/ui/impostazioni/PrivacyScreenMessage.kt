package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.components.Muted

/** Renders the privacy screen message line, hoisted out of the LazyListScope. */
@Composable
internal fun LazyItemScope.PrivacyMsgItem(msg: MutableState<String?>) {
    // A null message emits nothing, so the item takes no space until a message is set.
    msg.value?.let { Muted(it) }
}
