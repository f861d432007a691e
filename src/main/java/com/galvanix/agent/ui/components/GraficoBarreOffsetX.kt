package com.galvanix.agent.ui.components

import androidx.compose.ui.geometry.Offset

/** Passa a [su] la coordinata x del punto toccato. */
internal class GraficoBarreOffsetX(private val su: (Float) -> Unit) : (Offset) -> Unit { override fun invoke(offset: Offset) = su(offset.x) }
