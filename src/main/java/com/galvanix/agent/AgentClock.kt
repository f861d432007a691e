/*
 * Keeps one shared, volatile time zone that only setZoneId may replace, after parsing the id.
 */
package com.galvanix.agent

import java.time.ZoneId

object AgentClock {

    val DEFAULT: ZoneId = ZoneId.of("Europe/Rome")

    @Volatile
    var zone: ZoneId = DEFAULT
        private set

    /**
     * Returns true only when the id parses and differs from the current zone; blank, invalid or
     * unchanged ids return false.
     */
    fun setZoneId(id: String?): Boolean {
        if (id.isNullOrBlank()) return false
        return try {
            val zoneId = ZoneId.of(id)
            if (zoneId == zone) false
            else {
                zone = zoneId
                true
            }
        } catch (_: Exception) {
            false
        }
    }
}
