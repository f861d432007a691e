package com.galvanix.agent.ui.blocco

import com.galvanix.agent.ui.cosa.Gruppo

/**
 * Opens a group by its name, which is the only group key passed on.
 */
internal class GruppoOpenAction(private val onOpenGruppo: (String) -> Unit, private val gruppo: Gruppo) : () -> Unit {
    override fun invoke() { onOpenGruppo(gruppo.name) }
}
