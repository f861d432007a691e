/*
 * Wraps the connection row in a card and passes the caller's nullable connection state straight
 * through, adding no logic of its own.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.components.CardBox

// Card salute con lo stato della connessione (`connected`).
@Composable
internal fun LazyItemScope.SaluteConnectionCard(
    connected: MutableState<Boolean?>,
) {
    CardBox { SaluteConnectionRow(connected) }
}
