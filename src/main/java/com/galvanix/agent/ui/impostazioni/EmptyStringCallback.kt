package com.galvanix.agent.ui.impostazioni

/** Callback di stringa che non fa nulla: default di `onOpenDevice`. */
internal object EmptyStringCallback : (String) -> Unit {
    /**
     * Ignores the id, so opening a device does nothing by default.
     */
    override fun invoke(it: String) {}
}
