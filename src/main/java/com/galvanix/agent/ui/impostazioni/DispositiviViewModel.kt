/*
 * Holds the device list in a state flow that starts empty and is filled by loadDevices on the
 * repository, once at creation and again on each refresh.
 */
package com.galvanix.agent.ui.impostazioni

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DispositiviViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)
    private val _devices = MutableStateFlow<List<Dev>>(emptyList())
    val devices: MutableStateFlow<List<Dev>> = _devices
    init { refresh() }
    /**
     * Each call launches a separate coroutine, so overlapping refreshes leave the list from
     * whichever finishes last.
     */
    fun refresh(): Job = viewModelScope.launch { _devices.value = loadDevices(repo) }
}
