/*
 * Lists the whitelist entries and the installed apps for the settings screen, and writes changes
 * through BlockerRepository, telling SyncManager after every add or remove.
 */
package com.galvanix.agent.ui.impostazioni

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.data.sync.SyncManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WhitelistViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)
    /**
     * The upstream stays collected for 5 s after the last collector leaves, so short gaps do not
     * restart it; until it first emits, an empty list is shown.
     */
    val apps: StateFlow<List<AppEntity>> = repo.appsForList().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val installed: StateFlow<List<InstalledAppEntity>> = repo.installedApps()
    init {
        viewModelScope.launch {
            // Runs in the same coroutine as the next call, so enrichment only starts once the
            // installed list has been loaded.
            repo.loadInstalledApps(getApplication())
            repo.enrichInstalledAppsFromServer()
        }
    }
    fun add(pkg: String, name: String): Job = viewModelScope.launch {
        // SyncManager is only told after the repository write has returned.
        repo.addAppToList(pkg, name, "whitelist"); SyncManager.afterChange(getApplication())
    }
    fun remove(id: String): Job = viewModelScope.launch { repo.removeApp(id); SyncManager.afterChange(getApplication()) }
}
