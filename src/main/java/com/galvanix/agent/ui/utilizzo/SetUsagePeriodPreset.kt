/*
 * Passes a preset name to UsagePeriod, which also clears start and end.
 */
package com.galvanix.agent.ui.utilizzo

internal object SetUsagePeriodPreset : Function1<String, Unit> {
    override fun invoke(it: String) {
        UsagePeriod.setPreset(it)
    }
}
