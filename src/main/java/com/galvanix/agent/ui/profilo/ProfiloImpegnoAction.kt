package com.galvanix.agent.ui.profilo

/**
 * Apre il dettaglio dell'impegno.
 */
internal fun impegnoClick(onOpen: (String) -> Unit): () -> Unit = { onOpen("impegno") }
