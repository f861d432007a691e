package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.impostazioni.Permessi

/** Shows the labels of the permissions that are not granted. */
@Composable
internal fun LazyItemScope.NonBloccaItems(perms: List<Permessi.Voce>, onOpenPermessi: () -> Unit) {
    // only what isn't ok
    val missing = perms.filter { !it.ok }.map { it.label }
    // Labels keep the order of perms; an empty list means every permission is ok.
    NonBlocca(missing = missing, onOpenPermessi = onOpenPermessi)
}
