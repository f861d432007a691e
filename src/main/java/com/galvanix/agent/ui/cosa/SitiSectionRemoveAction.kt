package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal class SitiSectionRemoveAction(
  private val vm: CosaBloccareViewModel,
  private val s: SiteEntity,
) : Function0<Unit> {
  /**
   * Removes by the id captured at construction, not by list position.
   */
  override fun invoke() {
    vm.removeSite(s.id)
  }
}
