/*
 * Places the streak, sessions and time-gained row inside a CardBox and passes the three State
 * objects through unread.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galvanix.agent.ui.components.CardBox

/**
 * Streak, sessioni e tempo guadagnato.
 */
@Composable
internal fun RapportoSessioniItem(
    streak: State<Int>,
    totalSessions: State<Int>,
    totalMinutes: State<Int>
) {
    CardBox {
        // This call needs the ColumnScope receiver that CardBox's content lambda provides.
        RapportoSessioniContent(streak, totalSessions, totalMinutes)
    }
}
