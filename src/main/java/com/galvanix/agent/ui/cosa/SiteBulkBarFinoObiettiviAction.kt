/*
 * Returns a callback that calls bulkMoveSites with the literal "blacklist_conditional".
 */
package com.galvanix.agent.ui.cosa

internal fun SiteBulkBarFinoObiettiviAction(
  vm: CosaBloccareViewModel,
): () -> Unit = {
    vm.bulkMoveSites("blacklist_conditional")
}
