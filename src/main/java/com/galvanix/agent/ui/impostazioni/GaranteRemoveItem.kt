/*
 * Shows a red tappable text that asks the view model to delete the guardian, with no confirmation
 * step here.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red

@Composable
internal fun LazyItemScope.RemoveGuardian(vm: ImpViewModel) {
    // The 8 dp padding comes before clickable, so it lies outside the tap area.
    Text(
        tr("al.rimuoviGarante"),
        color = red, fontSize = 14.sp,
        modifier = Modifier.padding(8.dp).clickable { vm.deleteGuardian() },
    )
}
