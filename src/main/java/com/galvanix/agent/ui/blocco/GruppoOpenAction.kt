/*
 * Builds a callback that hands the group's name to onOpenGruppo.
 */
package com.galvanix.agent.ui.blocco

import com.galvanix.agent.ui.cosa.Gruppo

internal fun GruppoOpenAction(onOpenGruppo: (String) -> Unit, gruppo: Gruppo): () -> Unit = {
 onOpenGruppo(gruppo.name)
}
