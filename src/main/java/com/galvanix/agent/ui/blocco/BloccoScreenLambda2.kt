package com.galvanix.agent.ui.blocco

/** Lambda di BloccoScreen. */
internal object BloccoScreenLambda2 : () -> Unit {
    /**
     * Does nothing when called; one shared instance serves every caller.
     */
    override fun invoke() = Unit
}
