/*
 * Callback that adds the domain captured at construction through vm.addSite.
 */
package com.galvanix.agent.ui.cosa

internal fun SitiSectionAddDomainAction(
  vm: CosaBloccareViewModel,
  dom: String,
): () -> Unit = {
    vm.addSite(dom)
}
