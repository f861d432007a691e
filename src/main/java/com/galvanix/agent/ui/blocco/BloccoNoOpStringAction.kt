package com.galvanix.agent.ui.blocco

/** No-op default action that takes a string argument. */
val BloccoNoOpStringAction: (String) -> Unit = {}
