/*
 * Drives the shared BlockState object directly to check its decisions for apps, domains, URLs and
 * launch caps. Each test sets list and flag fields, then asks shouldBlock, isDomainBlocked,
 * isUrlBlocked or reason. Time comes from the elapsed lambda pointed at a fixed clock, so the
 * current day is whatever syncAt last set.
 */
package com.galvanix.agent

import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockStateTest {
    /**
     * Never advances, so once syncAt anchors to it, no time has passed since the sync.
     */
    private var clock = 1_000L

    /** Server time synced at noon of [day] (Rome), so authDay() is that day. */
    private fun syncAt(day: String) = with(BlockState) {
        // Pins server time to noon of that day in Rome. Because anchorElapsed equals the
        // unchanging clock, no elapsed time is ever added.
        serverEpochMs = ZonedDateTime.parse("${day}T12:00:00+01:00[Europe/Rome]").toInstant().toEpochMilli()
        anchorElapsed = clock
    }

    /**
     * BlockState is one object for the whole process, so every field a test touches is put back
     * before each test.
     */
    @Before fun reset() = with(BlockState) {
        BlockState.elapsed = { clock }
        wsConnected = true; deviceActive = true; behaviourActive = false
        objectivesBlock = false; conditionsMet = true; goalsMet = true; conditionsDay = ""; unlockThreshold = 80.0
        whitelist = emptySet(); blacklistPermanent = emptySet(); blacklistConditional = emptySet()
        appLaunchLimits = emptyMap(); appSchedule = emptyMap(); launchCounts.clear(); blockAttempts.clear(); launchDay = ""
        sitesPermanent = emptySet(); sitesConditional = emptySet(); keywordsPermanent = emptySet()
        keywordsConditional = emptySet(); blocklistDomains = emptySet()
        syncAt("2026-03-10")
    }

    @Test fun appsFollowTheirListsAndTodaysGoals() = with(BlockState) {
        blacklistPermanent = setOf("com.perm")
        blacklistConditional = setOf("com.cond")
        whitelist = setOf("com.ok")
        assertTrue(shouldBlock("com.perm"))
        assertFalse(shouldBlock("com.other"))

        goalsMet = false
        assertTrue(shouldBlock("com.cond"))
        goalsMet = true; conditionsDay = "2026-03-10"
        // Met goals unlock the conditional list only when conditionsDay is the synced day.
        assertFalse(shouldBlock("com.cond"))
        // Yesterday's goals don't unlock while the live connection is up.
        conditionsDay = "2026-03-09"
        assertTrue(shouldBlock("com.cond"))

        // The window runs from 660 to 780 minutes, which reason() renders as 11:00–13:00.
        appSchedule = mapOf("com.night" to intArrayOf(11 * 60, 13 * 60, 127)); foregroundPkg = "com.night"
        assertTrue(shouldBlock("com.night"))
        assertEquals("Blocco orario 11:00–13:00", reason())

        // block_all blocks apps that are on no list but spares the whitelist. With deviceActive
        // false, even the permanent list stops blocking.
        behaviourActive = true; behaviourAction = "block_all"
        assertTrue(shouldBlock("com.other"))
        assertFalse(shouldBlock("com.ok"))
        deviceActive = false
        assertFalse(shouldBlock("com.perm"))
    }

    @Test fun domainsMatchSubdomainsCaseAndTrailingDot() = with(BlockState) {
        sitesPermanent = setOf("example.com")
        blocklistDomains = setOf("ads.net")
        keywordsConditional = setOf("casino")
        goalsMet = false
        // Case and a trailing dot are ignored, and a subdomain of a listed domain matches. A name
        // that only ends with the same letters, as in the next line, does not match.
        assertTrue(isDomainBlocked("WWW.Example.com."))
        assertFalse(isDomainBlocked("notexample.com"))
        assertTrue(isDomainBlocked("www.tracker.ads.net"))
        // A conditional keyword in the URL blocks only while goals are unmet.
        assertTrue(isUrlBlocked("play.io", "https://play.io/casino"))
        goalsMet = true
        assertFalse(isUrlBlocked("play.io", "https://play.io/casino"))
    }

    /**
     * Two launches reach the cap of 2, so the app is blocked. After syncing to the next day, the
     * first launch starts a fresh count at 1 and the block attempts are gone.
     */
    @Test fun launchCapResetsWhenTheDayChanges() = with(BlockState) {
        appLaunchLimits = mapOf("com.game" to 2)
        repeat(2) { registerLaunch("com.game") }
        registerBlockAttempt("com.game")
        assertTrue(shouldBlock("com.game"))

        syncAt("2026-03-11")
        registerLaunch("com.game")
        assertEquals(1, launchCounts["com.game"])
        assertEquals(null, blockAttempts["com.game"])
        assertFalse(shouldBlock("com.game"))
    }
}
