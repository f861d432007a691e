package com.galvanix.agent.ui.cosa

import androidx.compose.runtime.MutableState

internal class CosaBloccareScreenToggleLambda(
  private val scelte: MutableState<Set<String>>,
) : Function1<String, Unit> {
  override fun invoke(pkg: String) {
    // A present package is removed and an absent one added. Assigning a new set is what lets
    // Compose see the change.
    scelte.value = if (pkg in scelte.value)
                    scelte.value - pkg else scelte.value + pkg
  }
}
