package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable


/**
 * Contenuto vuoto. internal: invocato cross-file da DispositiviScreen.
 */
internal val dispositiviNoContent: @Composable () -> Unit = {
}
