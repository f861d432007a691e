/*
 * With metricaU at 0 the value times 60000 goes to fmtOre (1.5 becomes 90000); any other metric
 * prints it rounded with no decimals.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.MutableIntState

internal class AndamentoFormatter(
    private val metricaU: MutableIntState,
) : (Float) -> String {
    override fun invoke(valore: Float): String = if (metricaU.intValue == 0) fmtOre((valore * 60_000L).toLong()) else "%.0f".format(valore)
}
