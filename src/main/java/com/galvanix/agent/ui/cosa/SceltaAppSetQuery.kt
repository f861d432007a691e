/*
 * Wraps the view model's setQuery as a String callback, forwarding each query unchanged.
 */
package com.galvanix.agent.ui.cosa

internal fun SceltaAppSetQuery(
  vm: CosaBloccareViewModel,
): (String) -> Unit = { query: String ->
    vm.setQuery(query)
}
