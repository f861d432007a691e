/*
 * Callback that removes a site using the id of the captured entity.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal fun SitiSectionRemoveAction(
  vm: CosaBloccareViewModel,
  s: SiteEntity,
): () -> Unit = {
    vm.removeSite(s.id)
}
