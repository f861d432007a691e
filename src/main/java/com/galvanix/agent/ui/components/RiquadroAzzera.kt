package com.galvanix.agent.ui.components

/** Azione del pulsante di azzeramento nel riquadro del grafico. */
internal class RiquadroAzzera(private val onAzzera: () -> Unit) : () -> Unit { override fun invoke() = onAzzera() }
