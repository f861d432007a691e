package com.galvanix.agent.ui.components

/** Tocco sul grafico a barre: seleziona la barra sotto il dito, o la deseleziona se era già selezionata. */
internal class GraficoBarreTocco(
    private val onSelAgg: androidx.compose.runtime.State<(Int) -> Unit>, private val selAgg: androidx.compose.runtime.State<Int>, private val scope: androidx.compose.ui.input.pointer.PointerInputScope, private val n: Int,
) : (androidx.compose.ui.geometry.Offset) -> Unit { override fun invoke(t: androidx.compose.ui.geometry.Offset) { onSelAgg.value(SelezioneBarre.tocca(selAgg.value, SelezioneBarre.indice(t.x, scope.size.width.toFloat(), n))) } }
