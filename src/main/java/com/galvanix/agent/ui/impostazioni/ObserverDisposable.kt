package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Disposable dell'effect di [DeviceAdminToggle]: alla dispose rimuove l'observer dal
 *  lifecycle di [owner]. */
private class ObserverDisposable(private val owner: LifecycleOwner, private val obs: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * Without removal the observer would outlive the composition and still receive lifecycle
     * events.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(obs)
    }
}
