/*
 * Opens the block and friction overlays, finds their buttons by label across every window held by
 * the WindowManager shadow, clicks them, and checks the effect.
 */
package com.galvanix.agent

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OverlayManagerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Collects every TextView in the tree, depth first.
     */
    private fun texts(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    private fun tap(label: String) {
        val windows = (shadowOf(ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl).views
        // single fails the test if no label, or more than one label, starts with the given text.
        windows.flatMap { texts(it) }.single { it.text.startsWith(label) }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test fun theTokenButtonAsksTheServiceForAToken() {
        // Passes two tokens left and ten minutes per token, which give the button label tapped
        // below.
        OverlayManager.show(ctx, "Blocco attivo", 0L, emptySet(), tokensLeft = 2, tokenMinutes = 10)
        ShadowLooper.idleMainLooper()
        tap("🎟  Usa un token (10 min)")
        val started = shadowOf(ctx as android.app.Application).nextStartedService
        assertEquals(BlockerService::class.java.name, started.component!!.className)
        assertEquals("com.galvanix.agent.USE_TOKEN", started.action)
        // Hiding the overlay removes its window so it does not stay in the window list.
        OverlayManager.hide(ctx); ShadowLooper.idleMainLooper()
    }

    @Test fun aReasonChipOnTheFrictionScreenIsRecordedForToday() {
        // askIntent makes the friction screen show the reason chips. It is reset at the end
        // because BlockState is shared.
        BlockState.askIntent = true
        OverlayManager.showAttrito(ctx, 5, "com.yt")
        ShadowLooper.idleMainLooper()
        tap("Noia")
        // The chip "Noia" is stored under the key "noia", with a count of 1 for com.yt today.
        assertEquals(mapOf("com.yt" to mapOf("noia" to 1)), DayCounters.intentsForToday(ctx))
        OverlayManager.hideAttrito(ctx); ShadowLooper.idleMainLooper()
        BlockState.askIntent = false
    }
}
