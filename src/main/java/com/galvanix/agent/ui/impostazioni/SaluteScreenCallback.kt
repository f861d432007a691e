package com.galvanix.agent.ui.impostazioni

/** No-op String callback used by SaluteScreen. */
internal val saluteScreenCallback: (String) -> Unit = {}
