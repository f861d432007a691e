package com.galvanix.agent.ui.utilizzo

/** Foglia di un browser. */
internal class BrowserLeaf(val browser: String, val app: UtilizzoViewModel.Item?, val list: List<UtilizzoViewModel.Item>)
