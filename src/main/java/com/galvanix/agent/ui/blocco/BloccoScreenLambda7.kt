package com.galvanix.agent.ui.blocco

/**
 * Lambda di BloccoScreen.
 *
 * Discards the string unread, so empty or any text changes nothing.
 */
internal val BloccoScreenLambda7: (String) -> Unit = { it: String -> Unit }
