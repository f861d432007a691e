/*
 * Callback that toggles the site only if selecting was true when it was built; otherwise it does
 * nothing.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal fun SitiSectionToggleAction(
  selecting: Boolean,
  vm: CosaBloccareViewModel,
  s: SiteEntity,
): () -> Unit = {
    if (selecting) vm.toggleSite(s.id)
}
