/*
 * Runs an update check and install, using the held service as context.
 */
package com.galvanix.agent

class UpdateCheckTask(private val service: BlockerService) {

    suspend fun run(): UpdateResult = AppUpdates.checkAndInstall(service)
}
