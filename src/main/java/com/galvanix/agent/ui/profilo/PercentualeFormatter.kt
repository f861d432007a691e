/*
 * Gives the signed, truncated percent change from prev to valore.
 */
package com.galvanix.agent.ui.profilo

internal object PercentualeFormatter : (Float, Float?) -> String {
    override fun invoke(valore: Float, prev: Float?): String {
        // A null or non-positive prev yields an en dash; valore 3 from prev 2 gives +50%.
        if (prev == null || prev <= 0f) return "\u2013"
        val pct = ((valore - prev) / prev * 100).toInt()
        return (if (pct > 0) "+" else "") + pct + "%"
    }
}
