/*
 * Exposes the repository's behaviour, app, site and installed-app lists as state flows and runs
 * behaviour toggles and deletes in the view model's scope, returning each Job for callers to
 * await.
 */
package com.galvanix.agent.ui.blocco

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BehaviourEntity
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.data.SiteEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BloccoViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)

    /**
     * Each list is empty until the repository emits; collection continues five seconds after the
     * last subscriber leaves, so a quick resubscribe, such as on rotation, doesn't restart it.
     */
    val behaviours: StateFlow<List<BehaviourEntity>> = repo.behaviours()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val apps: StateFlow<List<AppEntity>> = repo.apps()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val sites: StateFlow<List<SiteEntity>> = repo.sites()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Passed through from the repository without the sharing wrapper used above.
     */
    val installed: StateFlow<List<InstalledAppEntity>> = repo.installedApps()

    fun toggleBehaviour(id: String, active: Boolean): Job = viewModelScope.launch {
        repo.setBehaviourActive(id, active)
    }

    // Re-sync from the server only when the delete succeeded.
    fun deleteBehaviour(id: String): Job = viewModelScope.launch {
        if (repo.delete("/behaviours/$id")) repo.pull()
    }
}
