/*
 * Callback that starts site selection from the captured entity's id.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal fun SitiSectionStartSelectAction(
  vm: CosaBloccareViewModel,
  s: SiteEntity,
): () -> Unit = {
    vm.startSelectSite(s.id)
}
