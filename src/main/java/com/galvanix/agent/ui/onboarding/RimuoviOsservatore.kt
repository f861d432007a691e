/*
 * DisposableEffect cleanup that removes the given observer from the owner's lifecycle, so the
 * observer stops receiving events once the effect is disposed.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RimuoviOsservatore(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
