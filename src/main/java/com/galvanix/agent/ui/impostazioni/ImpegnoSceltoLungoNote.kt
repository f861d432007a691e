/*
 * Shows an amber note, padded 4 dp on each side, built from the im.sceltoLungo string filled with
 * label applied to the minute count held in selMins.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.amber

@Composable
internal fun LazyItemScope.ImpegnoSceltoLungoNote(selMins: MutableIntState) {
    // Reading intValue during composition makes the note redraw whenever selMins changes.
    val note = tr("im.sceltoLungo", label(selMins.intValue))
    Text(
        note,
        modifier = Modifier.padding(horizontal = 4.dp),
        color = amber,
        fontSize = 12.5.sp
    )
}
