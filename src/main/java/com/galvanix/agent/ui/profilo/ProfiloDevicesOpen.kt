package com.galvanix.agent.ui.profilo

/** Apre la vista dispositivi. */
internal class ProfiloDevicesOpen(private val onOpen: (String) -> Unit) : () -> Unit {
    /**
     * Always passes the fixed key "dispositivi"; onOpen decides what it opens.
     */
    override fun invoke() { onOpen("dispositivi") }
}
