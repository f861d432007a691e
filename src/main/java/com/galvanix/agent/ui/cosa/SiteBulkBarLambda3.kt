package com.galvanix.agent.ui.cosa

internal class SiteBulkBarLambda3(
  private val vm: CosaBloccareViewModel,
) : Function0<Unit> {
  /**
   * The view model decides which sites are removed. No site is passed in.
   */
  override fun invoke() {
    vm.bulkRemoveSites()
  }
}
