package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal class SitiSectionStartSelectAction(
  private val vm: CosaBloccareViewModel,
  private val s: SiteEntity,
) : Function0<Unit> {
  /**
   * Starts selection from this site, using the id captured at construction.
   */
  override fun invoke() {
    vm.startSelectSite(s.id)
  }
}
