/*
 * Runs an immediate sync push through SyncManager using the held service and returns its report.
 */
package com.galvanix.agent

import com.galvanix.agent.data.sync.PushReport
import com.galvanix.agent.data.sync.SyncManager

class PushNowTask(private val service: BlockerService) {

    suspend fun run(): PushReport = SyncManager.pushNow(service)
}
