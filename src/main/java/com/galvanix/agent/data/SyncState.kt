/*
 * String values stored in SiteEntity.syncState and matched by clearSynced.
 */
package com.galvanix.agent.data

object SyncState {
    const val SYNCED = "synced"
    const val PENDING_ADD = "pending_add"
    const val PENDING_REMOVE = "pending_remove"
    const val AWAITING_GUARDIAN = "pending_guardian"
}
