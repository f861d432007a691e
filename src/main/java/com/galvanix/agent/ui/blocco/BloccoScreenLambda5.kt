package com.galvanix.agent.ui.blocco

/**
 * Lambda di BloccoScreen.
 *
 * Does nothing when called; one shared instance serves every caller.
 */
internal val BloccoScreenLambda5: () -> Unit = {}
