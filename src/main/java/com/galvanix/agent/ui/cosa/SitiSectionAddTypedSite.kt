/*
 * String callback that passes each value it receives straight to vm.addSite.
 */
package com.galvanix.agent.ui.cosa

internal fun SitiSectionAddTypedSite(
  vm: CosaBloccareViewModel,
): (String) -> Unit = { it: String ->
    vm.addSite(it)
}
