/*
 * Passes a start and end pair to UsagePeriod as a custom period.
 */
package com.galvanix.agent.ui.utilizzo

internal object SetUsagePeriodCustom : Function2<String, String, Unit> {
    override fun invoke(s: String, e: String) {
        UsagePeriod.setCustom(s, e)
    }
}
