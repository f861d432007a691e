package com.galvanix.agent.ui.impostazioni

/** Apre il dettaglio del dispositivo passandone l'id a `onOpenDevice`. */
internal class OpenDeviceAction(val onOpenDevice: (String) -> Unit, val d: Dev) : () -> Unit {
    /**
     * Passes only the id, read from `d` at invoke time.
     */
    override fun invoke() = onOpenDevice(d.id)
}
