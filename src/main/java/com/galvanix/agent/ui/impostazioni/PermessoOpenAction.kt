package com.galvanix.agent.ui.impostazioni

// Apre la pagina "permessi" tramite onOpen.
internal fun permessoOpenAction(onOpen: (String) -> Unit): () -> Unit = { onOpen("permessi") }
