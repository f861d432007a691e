package com.galvanix.agent.ui.blocco

/** No-op default action for [BloccoScreen]. */
val BloccoNoOpAction: () -> Unit = {}
