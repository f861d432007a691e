/*
 * Shows the translated delay description under the minutes selector, with the current minutes
 * value formatted into the set.rinvioDesc text.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2

@Composable
internal fun LazyItemScope.RinviiDescItem(minutes: MutableState<Int>) {
    // minutes.value is read during composition, so any write to that state, such as the one after
    // a successful save, recomposes this text.
    Text(
        tr("set.rinvioDesc", minutes.value),
        modifier = Modifier.padding(top = 8.dp),
        color = text2,
        fontSize = 13.sp,
    )
}
