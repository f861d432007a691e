package com.galvanix.agent.ui.impostazioni

/** Open callback that ignores the destination. */
internal object PrivacyScreenNoOp : (String) -> Unit {
    /**
     * Returns Unit for every destination, so it can fill any slot that needs an open callback.
     */
    override fun invoke(it: String) = Unit
}
