package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal class SitiSectionToggleAction(
  private val selecting: Boolean,
  private val vm: CosaBloccareViewModel,
  private val s: SiteEntity,
) : Function0<Unit> {
  override fun invoke() {
    // selecting is captured at construction. Outside selection mode a press does nothing.
    if (selecting) vm.toggleSite(s.id)
  }
}
