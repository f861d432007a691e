/*
 * Section header whose localized title reads as setting up while no guardian exists and as
 * replacing once one is present.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.GaranteScreenSectionTitle(guardian: State<String?>) {
    Sezione(
        if (guardian.value == null) {
        tr("al.imposta")
    } else tr("al.sostituisci")
    )
}
