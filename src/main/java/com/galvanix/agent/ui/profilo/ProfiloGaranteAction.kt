package com.galvanix.agent.ui.profilo

/**
 * Apre il dettaglio del Garante.
 */
internal fun garanteClick(onOpen: (String) -> Unit): () -> Unit = { onOpen("garante") }
