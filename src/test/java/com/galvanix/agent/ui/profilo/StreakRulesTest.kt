/*
 * Unit tests for the streak helpers: parseStreak reading the streak JSON, livelliFuoco turning its
 * days into flame levels, and fmtOre formatting milliseconds.
 */
package com.galvanix.agent.ui.profilo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StreakRulesTest {
    @Test fun flameLevelsCountCompleteAndShieldDaysAndRestartAfterAMiss() {
        val d = parseStreak("""{"serie":1,"record":2,"scudi":1,"in_ricarica":[3],"giorni":[
            {"day":"2026-01-04","stato":"completo"},{"day":"2026-01-01","stato":"completo"},{"day":"2026-01-02","stato":"scudo","ricarica":3},
            {"day":"2026-01-03","stato":"saltato"},{"day":"2026-01-05","stato":"oggi","oggi":true}]}""")!!
        assertEquals(listOf(1, 2, 1), listOf(d.serie, d.record, d.scudi))
        assertEquals(listOf(3), d.ricariche)
        assertEquals(3, d.giorni.single { it.stato == "scudo" }.ricarica)
        // The days arrive out of order and the levels follow date order. completo and scudo days
        // count up from 1, and the saltato day resets, so the next completo day is back at 1. The
        // oggi day gets no entry.
        assertEquals(mapOf("2026-01-01" to 1, "2026-01-02" to 2, "2026-01-04" to 1), livelliFuoco(d.giorni))
        // A day that is not an object makes parseStreak return null rather than throw.
        assertNull(parseStreak("""{"giorni":[1]}"""))
    }

    @Test fun hoursAndMinutes() {
        // Minutes are floored: 59 999 ms shows as 0m.
        assertEquals(listOf("0m", "59m", "1h 0m", "1h 30m"), listOf(59_999L, 3_540_000L, 3_600_000L, 5_400_000L).map { fmtOre(it) })
    }
}
