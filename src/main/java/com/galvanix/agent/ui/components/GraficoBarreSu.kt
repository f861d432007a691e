package com.galvanix.agent.ui.components

/** Seleziona la barra sotto x, solo se diversa da quella già selezionata. */
internal class GraficoBarreSu(private val scope: androidx.compose.ui.input.pointer.PointerInputScope, private val n: Int, private val selAgg: androidx.compose.runtime.State<Int>, private val onSelAgg: androidx.compose.runtime.State<(Int) -> Unit>) : (Float) -> Unit { override fun invoke(x: Float) { val i = SelezioneBarre.indice(x, scope.size.width.toFloat(), n); if (i != selAgg.value) onSelAgg.value(i) } }
