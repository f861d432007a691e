package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class ProssimoDopoOverlay(
    private val ctx: Context,
    private val store: OnboardingStore,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        // Same as OverlayFatto: resolves the step after Passo.OVERLAY and moves to it.
        vai(store, passo,
            Onboarding.prossimo(ctx, store, Passo.OVERLAY))
    }
}
