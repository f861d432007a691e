package com.galvanix.agent.ui.components

/** Durante il trascinamento passa a [su] la coordinata x del dito. */
internal class GraficoBarreTrascina(private val su: (Float) -> Unit) : (androidx.compose.ui.input.pointer.PointerInputChange, Float) -> Unit {
    /**
     * The drag delta f is ignored; selection follows the finger's absolute position.
     */
    override fun invoke(c: androidx.compose.ui.input.pointer.PointerInputChange, f: Float) { su(c.position.x) }
}
