package com.galvanix.agent.ui.utilizzo

/** Foglia della lista app. */
internal class AppLeaf(val item: UtilizzoViewModel.Item)
