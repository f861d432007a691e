/*
 * Holds one group as parsed by GruppiStore, plus derived display text for its translated label and
 * mode tag.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.ui.i18n.tr

/** Il dato di un gruppo, letto dallo store. */
data class Gruppo(
    val name: String, val enabled: Boolean, val size: Int, val mode: String?,
    val from: String?, val to: String?, val days: List<Int>,
    val limitMin: Int?, val active: Boolean, val usedMs: Long, val sample: List<String>,
) {
    val label: String get() = tr("gr.n.$name")
    /**
     * Schedule joins from and to with an en dash; any other or null mode gives an empty tag.
     */
    val tag: String get() = when (mode) {
        "schedule" -> "${from}–${to}"
        "permanent" -> tr("bl.tagSempre")
        "conditional" -> tr("tab.obiettivi").lowercase()
        else -> ""
    }
}
