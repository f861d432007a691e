/*
 * Lazy-list item with two equal-width buttons in a row. The first creates a new goal. The second
 * starts a session for the first goal that is neither done nor already in a session, and it is
 * disabled when no goal qualifies.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.i18n.tr

class GoalActionsItem(
    val goals: State<List<ObiettiviTabViewModel.Goal>>,
    val onNuovo: () -> Unit,
    val vm: ObiettiviTabViewModel

) {
@Composable
fun LazyItemScope.Item(){
    // Takes the first qualifying goal in list order; it is null when every goal is done or has an
    // active session.
    val goal = goals.value.firstOrNull { !it.done && !it.sessionActive }
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        AzioneGrande(
            modifier = Modifier.weight(1f),
            titolo = tr("ob.nuovoObiettivo"),
            primaria = true,
            onClick = onNuovo,
        )
        // The null-safe call makes a click do nothing if no goal qualified.
        AzioneGrande(
            modifier = Modifier.weight(1f),
            titolo = tr("ob.avviaSessione"),
            primaria = false,
            attivo = goal != null,
            onClick = { goal?.let { vm.startSession(it.id) } },
        )
    }
}
}
