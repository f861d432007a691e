/*
 * Wraps avanti as a () -> Unit so a button can trigger it with the captured store, callback,
 * context and step.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

// Avanza al prossimo passo del percorso.
internal class AvantiCosa(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>,
) : () -> Unit {
    override fun invoke() = avanti(store, onFinito, ctx, passo)
}
