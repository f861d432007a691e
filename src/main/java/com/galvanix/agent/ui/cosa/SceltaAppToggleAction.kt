package com.galvanix.agent.ui.cosa

/**
 * Alterna la scelta dell'app `pkg` alla pressione della riga.
 *
 * pkg is captured at construction, so each row toggles its own package.
 */
internal fun SceltaAppToggleAction(
  onToggle: (String) -> Unit,
  pkg: String,
): () -> Unit = {
    onToggle(pkg)
}
