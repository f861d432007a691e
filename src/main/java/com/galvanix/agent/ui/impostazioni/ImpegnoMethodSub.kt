/*
 * Shows a small caption in the text2 colour for whichever method key selMethod holds, and redraws
 * it when that state changes.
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
internal fun LazyItemScope.ImpegnoMethodSub(selMethod: MutableState<String>) {
    // The translation key is built from the current selection, so a selected value x reads the
    // string im.m.xSub.
    val sub = tr("im.m.${selMethod.value}Sub")
    Text(
        sub,
        modifier = Modifier.padding(horizontal = 4.dp),
        color = text2,
        fontSize = 12.5.sp
    )
}
