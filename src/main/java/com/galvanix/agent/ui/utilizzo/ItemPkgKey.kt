package com.galvanix.agent.ui.utilizzo

// Chiave delle righe app: il package.
internal fun UtilizzoViewModel.Item.pkgKey(): Any = pkg
