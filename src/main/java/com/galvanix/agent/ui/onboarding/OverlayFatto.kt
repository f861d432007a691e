/*
 * Callback for when the overlay step is done: it asks Onboarding.prossimo for the step after
 * Passo.OVERLAY and hands that step to vai.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class OverlayFatto(
    private val ctx: Context,
    private val store: OnboardingStore,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        vai(store, passo,
            Onboarding.prossimo(ctx, store, Passo.OVERLAY))
    }
}
