/*
 * Feeds accessibility events to a BlockerAccessibilityService built by Robolectric and checks what
 * it shows and does: the full block overlay, the reminder and the global actions. Its decisions
 * come from BlockState, which is reset before each test. Overlays live in OverlayManager and are
 * hidden after each test.
 */
package com.galvanix.agent

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BlockerAccessibilityServiceTest {
    private val service = Robolectric.buildService(BlockerAccessibilityService::class.java).create().get()

    /**
     * Idling the main looper after the event lets any overlay work the service posted run before
     * the assertions.
     */
    private fun open(pkg: String, type: Int = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
        service.onAccessibilityEvent(AccessibilityEvent(type).apply { packageName = pkg })
        ShadowLooper.idleMainLooper()
    }

    @Before fun reset() = with(BlockState) {
        deviceActive = true; wsConnected = true; behaviourActive = false; objectivesBlock = false
        goalsMet = true; conditionsMet = true; unlockThreshold = 80.0
        whitelist = emptySet(); blacklistPermanent = emptySet(); blacklistConditional = emptySet()
        appLaunchLimits = emptyMap(); launchCounts.clear(); blockAttempts.clear(); shortsBlock = emptySet()
        foregroundPkg = ""
    }

    /**
     * OverlayManager outlives the service, so a visible overlay would otherwise carry into the
     * next test.
     */
    @After fun hide() {
        OverlayManager.hide(service); OverlayManager.hideReminder(service)
        ShadowLooper.idleMainLooper()
    }

    @Test fun aBlockedAppGetsTheBlockScreenAndAFreeOneDoesNot() {
        BlockState.behaviourActive = true; BlockState.behaviourAction = "block_all"
        BlockState.whitelist = setOf("com.phone")
        open("com.yt")
        assertTrue(OverlayManager.isShowing())
        open("com.phone")
        assertFalse(OverlayManager.isShowing())
    }

    /**
     * With a cap of 1, the first opening goes through, and leaving for another package records it.
     * The next opening then hits the cap: it shows the reminder rather than the block screen and
     * counts one block attempt. Closing the reminder sends the phone home.
     */
    @Test fun aPerAppRuleRemindsAndSendsHomeCountingAttemptsAndLaunches() {
        BlockState.appLaunchLimits = mapOf("com.yt" to 1)
        open("com.yt")
        open("com.yt", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        // The one opening allowed is counted when it is left, not while it lasts.
        assertFalse(OverlayManager.reminderShowing())
        open("com.launcher")
        assertEquals(1, BlockState.launchCounts["com.yt"])

        open("com.yt")
        open("com.yt", AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        assertTrue(OverlayManager.reminderShowing())
        assertFalse(OverlayManager.isShowing())
        assertEquals(1, BlockState.blockAttempts["com.yt"])
        OverlayManager.onReminderClose!!.invoke()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).globalActionsPerformed)
    }

    @Test fun aBlockedShortVideoFeedGoesBackWithANotice() {
        BlockState.shortsBlock = setOf("tiktok")
        // An empty root node gives the service a window to inspect. The blocked feed is left with
        // a back action and a reminder.
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo())
        open("com.zhiliaoapp.musically")
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
        assertTrue(OverlayManager.reminderShowing())
    }
}
