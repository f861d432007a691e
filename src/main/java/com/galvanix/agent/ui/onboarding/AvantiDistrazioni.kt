/*
 * Callback for the distractions step that forwards its captured store, onFinito, ctx and passo
 * unchanged to avanti.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

class AvantiDistrazioni(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>
) : () -> Unit {
    override fun invoke() {
        avanti(store, onFinito, ctx, passo)
    }
}
