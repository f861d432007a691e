/*
 * Returns a callback that calls bulkRemoveSites on the captured view model.
 */
package com.galvanix.agent.ui.cosa

internal fun SiteBulkBarRimuoviAction(
  vm: CosaBloccareViewModel,
): () -> Unit = {
    vm.bulkRemoveSites()
}
