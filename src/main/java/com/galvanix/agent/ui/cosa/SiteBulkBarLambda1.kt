package com.galvanix.agent.ui.cosa

internal class SiteBulkBarLambda1(
  private val vm: CosaBloccareViewModel,
) : Function0<Unit> {
  override fun invoke() {
    // This list key is hardcoded and must be one the view model accepts.
    vm.bulkMoveSites("blacklist_permanent")
  }
}
