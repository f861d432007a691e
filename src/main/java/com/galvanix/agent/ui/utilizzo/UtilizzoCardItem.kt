/*
 * Renders a card whose row of three stat tabs shows usage time, opens and notifications, each with
 * a translated label. The tabs double as a sort selector: a tab is highlighted when the shared
 * sortKeyState equals its index, and tapping it writes that index back, so anything reading the
 * same state re-sorts. Time goes through fmt, while the counts are shown as plain integers.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr

internal class UtilizzoCardItem(
    val tempo: Long,
    val opens: Int,
    val notif: Int,
    val sortKeyState: MutableState<Int>,
) {

    @Composable
operator fun invoke(p1: LazyItemScope) {
            CardBox {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Sort key: 0 = time, 1 = opens, 2 = notifications
                    StatTab(fmt(tempo), tr("ut.tempo"), sortKeyState.value == 0) { sortKeyState.value = 0 }
                    // Tapping the tab that is already active writes the same value, so the sort
                    // key stays unchanged.
                    StatTab(opens.toString(), tr("ut.aperture"), sortKeyState.value == 1) { sortKeyState.value = 1 }
                    StatTab(notif.toString(), tr("ut.notifiche"), sortKeyState.value == 2) { sortKeyState.value = 2 }
                }
            }
        }
}
