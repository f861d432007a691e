package com.galvanix.agent.ui.impostazioni

// Apre la sotto-vista della privacy
internal class OpenImpPrivacy(private val onOpen: (String) -> Unit) : () -> Unit {
    /**
     * Passes the fixed key "imp-privacy" to onOpen, which picks the sub-view.
     */
    override fun invoke() {
        onOpen("imp-privacy")
    }
}
