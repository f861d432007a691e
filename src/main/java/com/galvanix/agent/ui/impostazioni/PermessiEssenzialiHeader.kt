/*
 * Supplies one LazyColumn item lambda that draws a Sezione heading using tr's text for a fixed
 * key.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

internal val permessiEssenzialiHeader: @Composable LazyItemScope.() -> Unit = {
    Sezione(tr("pm.essenziali"))
}
