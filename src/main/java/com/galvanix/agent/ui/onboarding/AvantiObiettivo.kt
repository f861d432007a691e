/*
 * A () -> Unit adapter: invoking it calls avanti with the store, finish callback, context and step
 * state given at construction.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

// Avanza al prossimo passo del percorso.
internal class AvantiObiettivo(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>,
) : () -> Unit {
    override fun invoke() = avanti(store, onFinito, ctx, passo)
}
