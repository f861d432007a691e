package com.galvanix.agent.ui.utilizzo

import android.content.Context
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.sync.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Aggiunge l'app alla lista se manca, sincronizza e la apre.
internal class OpenAppToAddLimit(
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val item: UtilizzoViewModel.Item,
    private val ctx: Context,
    private val onOpenApp: Function1<String, Unit>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            var app = repo.appByPackage(item.pkg)
            if (app == null) {
                repo.addAppToList(item.pkg, item.label, "none")
                // Looked up again after adding, since only the stored app supplies the id to open.
                app = repo.appByPackage(item.pkg)
            }
            // Sync runs whether or not the app was just added.
            SyncManager.afterChange(ctx)
            // The sync replaces a just-added row with the server's, under the server's id.
            app = repo.appByPackage(item.pkg) ?: app
            // If the lookup still fails, nothing opens.
            if (app != null) { onOpenApp(app.id) }
        }
    }
}
