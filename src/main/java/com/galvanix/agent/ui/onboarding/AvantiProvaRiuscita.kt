/*
 * Holds the four arguments avanti needs and passes them through on every call, letting the screen
 * use it as a plain callback.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import androidx.compose.runtime.MutableState

// Avanza al prossimo passo del percorso.
internal class AvantiProvaRiuscita(
    private val store: OnboardingStore,
    private val onFinito: () -> Unit,
    private val ctx: Context,
    private val passo: MutableState<Passo>,
) : () -> Unit {
    override fun invoke() = avanti(store, onFinito, ctx, passo)
}
