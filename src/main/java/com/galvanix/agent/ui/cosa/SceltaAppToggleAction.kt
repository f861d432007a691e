package com.galvanix.agent.ui.cosa

/** Alterna la scelta dell'app `pkg` alla pressione della riga. */
internal class SceltaAppToggleAction(
  private val onToggle: (String) -> Unit,
  private val pkg: String,
) : Function0<Unit> {
  /**
   * pkg is captured at construction, so each row toggles its own package.
   */
  override fun invoke() {
    onToggle(pkg)
  }
}
