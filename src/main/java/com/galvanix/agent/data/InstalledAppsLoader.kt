package com.galvanix.agent.data

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Legge dal dispositivo le app avviabili e le salva in `installed_apps`. */
object InstalledAppsLoader {
    /**
     * Apps already known keep the metadata that the backend gave them; only the label is read
     * again.
     */
    suspend fun refresh(ctx: Context, db: BlockerDb) = withContext(Dispatchers.IO) {
        val pm = ctx.packageManager
        val known = db.installedApps().all().associateBy { it.packageId }
        val rows = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .map { info ->
                val label = pm.getApplicationLabel(info).toString()
                known[info.packageName]?.copy(label = label) ?: InstalledAppEntity(info.packageName, label)
            }
        db.installedApps().deleteAllExcept(rows.map { it.packageId })
        if (rows.isNotEmpty()) db.installedApps().upsertAll(rows)
    }
}
