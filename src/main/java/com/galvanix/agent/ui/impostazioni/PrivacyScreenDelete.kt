package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

/** Deletes the usage data and shows the confirmation message. */
internal suspend fun privacyScreenDelete(repo: BlockerRepository, msg: MutableState<String?>) {
    // The message is set only after delete returns. If delete throws, the message stays unchanged.
    repo.delete("/usage")
    msg.value = tr("set.datiCancellati")
}
