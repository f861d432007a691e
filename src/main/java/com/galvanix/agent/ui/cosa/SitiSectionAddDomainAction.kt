package com.galvanix.agent.ui.cosa

internal class SitiSectionAddDomainAction(
  private val vm: CosaBloccareViewModel,
  private val dom: String,
) : Function0<Unit> {
  /**
   * Adds the domain captured at construction and takes no input at call time.
   */
  override fun invoke() {
    vm.addSite(dom)
  }
}
