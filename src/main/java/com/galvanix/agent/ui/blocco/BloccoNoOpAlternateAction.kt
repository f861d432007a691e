package com.galvanix.agent.ui.blocco

/** Second no-op default action for [BloccoScreen]. */
val BloccoNoOpAlternateAction: () -> Unit = {}
