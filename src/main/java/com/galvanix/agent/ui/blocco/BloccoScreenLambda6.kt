package com.galvanix.agent.ui.blocco

/** Lambda di BloccoScreen. */
internal object BloccoScreenLambda6 : (String) -> Unit {
    /**
     * Discards the string unread, so empty or any text changes nothing.
     */
    override fun invoke(it: String) = Unit
}
