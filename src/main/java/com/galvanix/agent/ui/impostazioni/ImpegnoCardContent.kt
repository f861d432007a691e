/*
 * Draws the commitment card body: a padded row holding a day-count text field and a button, each
 * weighted to half the width. Both share the extendDays and busy states, so the typed text feeds
 * the action and the busy flag drives the button label. The button gets a fresh
 * AllungaGiorniAction on each composition, and that action reads extendDays only when clicked, so
 * it always sees the latest text.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.GhostButton
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.ImpegnoCardContent(extendDays: MutableState<String>, busy: MutableState<Boolean>, scope: CoroutineScope, repo: BlockerRepository, msg: MutableState<String?>, reload: MutableIntState) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // remember keeps one change handler across recompositions. It holds the state
            // object rather than its current value, so it stays valid as the text changes.
            val onExtendDaysChange = remember { ExtendDaysChangeHandler(extendDays) }
            FieldText(
                extendDays.value,
                onExtendDaysChange,
                "",
                tr("im.giorni"),
                true,
                modifier = Modifier.weight(1f)
            )
            // While busy is true the label shows an ellipsis in place of the translated text.
            GhostButton(
                if (busy.value) "\u2026" else tr("im.allungaGiorni"),
                Modifier.weight(1f),
                onClick = AllungaGiorniAction(
                    scope,
                    extendDays,
                    busy,
                    repo,
                    msg,
                    reload
                )
            )
        }
    }
}
