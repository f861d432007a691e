/*
 * Renders a card listing reasons, one row each, with a translated label, the count and a bar
 * length relative to the largest count. Reading the State's value during composition makes the
 * rows recompose when the list changes.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import androidx.compose.foundation.lazy.LazyItemScope

internal class ReasonsCardItem(
    private val reasons: State<List<RapportoViewModel.Reason>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CardBox {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each bar is its count divided by the top count, so counts 4 and 2 give 1.0 and
                // 0.5; the floor of 1 turns all-zero counts into 0 instead of NaN.
                val top = reasons.value.maxOf { it.count }.coerceAtLeast(1)
                reasons.value.forEach { r ->
                    ReasonRow(tr("intent.${r.key}"), r.count, r.count / top.toFloat())
                }
            }
        }
    }
}
