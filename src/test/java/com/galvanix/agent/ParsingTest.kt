/*
 * Plain JVM tests, with no Robolectric, for the string and JSON parsers: clock times, day masks,
 * range lists and LockUpdate with its defaults.
 */
package com.galvanix.agent

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParsingTest {
    private fun List<IntArray>.show() = map { it.toList() }

    @Test fun timesAndDays() {
        // Works out as 7 × 60 + 30 = 450 minutes.
        assertEquals(450, Parsing.hhmmToMin("07:30"))
        assertNull(Parsing.hhmmToMin("0730"))
        assertNull(Parsing.hhmmToMin("ab:cd"))
        // Days 0 and 2 set bits 0 and 2, which gives 0b101. Day 9 is outside the week and is
        // ignored.
        assertEquals(0b101, Parsing.daysMask(JSONArray("[0,2,9]")))
        // When no valid day is left, or the array is null, all seven bits are set, which gives
        // 127.
        assertEquals(127, Parsing.daysMask(JSONArray("[9]")))
        assertEquals(127, Parsing.daysMask(null))
    }

    @Test fun rangeListsSkipBadEntries() {
        // A two-field entry gets -1, -1 and the full-week mask 127, and a five-field entry is kept
        // as it is. The entries 0:30, x:1 and 1:2:3 are dropped.
        assertEquals(listOf(listOf(60, 120, -1, -1, 127), listOf(10, 20, 5, 15, 3)),
            Parsing.intervals("60:120,0:30,x:1,10:20:5:15:3,1:2:3").show())
        // The third field is the day mask, and it defaults to 127 when missing. The one-field
        // entry is dropped.
        assertEquals(listOf(listOf(60, 120, 127), listOf(0, 30, 5)), Parsing.timeRanges("60:120,0:30:5,1").show())
        // Only the first profile survives, and its name keeps the colon after the third field. The
        // entries ending in x and in an empty name are dropped.
        val profiles = Parsing.profileRanges("0:120:31:work:a,60:1440:1:x,60:90:1:")
        assertEquals(listOf(listOf(0, 120, 31) to "work:a"), profiles.map { it.first.toList() to it.second })
        assertTrue(Parsing.profileRanges(null).isEmpty())
    }

    @Test fun lockUpdateDefaultsAndValidation() {
        // The null action, the unpadded day and the empty timezone all read as null. A blocklist
        // with an empty value is dropped.
        val u = LockUpdate.parse(JSONObject("""{"behaviour_action":null,"conditions_day":"2026-3-1","timezone":"",
            "blocklists":{"ads":"v3","empty":""},"goals_met":false,"behaviour_profile_id":"p1","server_time":1700000000000}"""))
        assertNull(u.behaviourAction)
        assertNull(u.conditionsDay)
        assertNull(u.timezone)
        assertEquals(mapOf("ads" to "v3"), u.blocklists)
        assertEquals(false, u.goalsMet)
        assertEquals("p1", u.behaviourProfileId)
        // The fields that are missing from the JSON take their defaults: schema 1, objectives
        // block on, threshold 80 and 5 token minutes.
        assertEquals(1, u.schemaVersion)
        assertTrue(u.objectivesBlock)
        assertEquals(80.0, u.unlockThreshold, 0.0)
        assertEquals(5, u.tokenMinutes)
        assertEquals(1_700_000_000_000L, u.serverTimeMs)

        // The zero-padded day is kept. goals_met is missing, so it stays null instead of false.
        val v = LockUpdate.parse(JSONObject("""{"conditions_day":"2026-03-01","schema_version":2,"behaviour_action":"block_all"}"""))
        assertEquals("2026-03-01", v.conditionsDay)
        assertEquals("block_all", v.behaviourAction)
        assertNull(v.goalsMet)
        // behaviourActive stays false even though the action is block_all.
        assertFalse(v.behaviourActive)
    }
}
