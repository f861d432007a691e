/*
 * Callback for skipping the notifications step for now; like the other Avanti callbacks, it writes
 * nothing itself and just calls avanti.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class AvantiNotificheNonOra(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        avanti(store, onFinito, ctx, passo)
    }
}
