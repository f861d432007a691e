/*
 * Builds a toggle over a state-held set: a package already present is removed, an absent one is
 * added.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.runtime.MutableState

internal fun SceltaAppOnToggle(
  scelte: MutableState<Set<String>>,
): (String) -> Unit = { pkg: String ->
    scelte.value = if (pkg in scelte.value)
                    scelte.value - pkg else scelte.value + pkg
}
