package com.galvanix.agent.ui.utilizzo

/**
 * Seleziona un singolo giorno come periodo personalizzato.
 */
internal object RapportoDaySelected : (String) -> Unit {
    override fun invoke(day: String) {
        // Passing the same day as start and end makes a one-day range.
        UsagePeriod.setCustom(day, day)
    }
}
