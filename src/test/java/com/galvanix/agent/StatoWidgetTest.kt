/*
 * Creates the status widget through the AppWidgetManager shadow, reads its views after each saved
 * state, and checks the click target and the pure text function.
 */
package com.galvanix.agent

import android.app.Application
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.ui.NativeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatoWidgetTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    @Test fun widgetShowsTheSavedStateFollowsItsChangesAndOpensTheGoalsTab() {
        FakeAndroidKeyStore.install()
        Config.setLanguage(ctx, "it")
        Config.saveObjectivesBlock(ctx, true)
        // A value of 63.9 is shown as 63%, so the value is cut down, not rounded.
        Config.saveWidgetState(ctx, 63.9, 80.0, false)
        val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
        val id = widgets.createWidget(StatoWidget::class.java, R.layout.widget_stato)
        fun text(v: Int) = widgets.getViewFor(id).findViewById<TextView>(v)!!.text.toString()
        assertEquals(listOf("Obiettivi di oggi", "63%", "Bloccato fino al 80%"), listOf(text(R.id.widget_title), text(R.id.widget_value), text(R.id.widget_state)))
        assertEquals(63, widgets.getViewFor(id).findViewById<ProgressBar>(R.id.widget_progress)!!.progress)

        // At 85 the threshold of 80 is passed and the met flag is true, so after refresh the state
        // reads Sbloccato.
        Config.saveWidgetState(ctx, 85.0, 80.0, true)
        StatoWidget.refresh(ctx)
        assertEquals("85%" to "Sbloccato", text(R.id.widget_value) to text(R.id.widget_state))

        // A click on the root opens NativeActivity on tab 0.
        widgets.getViewFor(id).findViewById<View>(R.id.widget_root)!!.performClick()
        val opened = shadowOf(ctx).nextStartedActivity
        assertEquals(NativeActivity::class.java.name to 0, opened.component?.className to opened.getIntExtra("tab", -1))
    }

    @Test fun valueIsClampedAndRemindersWinOverMet() {
        // 150 is clamped to 100% and -5 to 0%. The threshold of 80.5 is shown as 80%.
        assertEquals(Triple("100%", 100, "Goals as reminders"), StatoWidget.text(150.0, 80.5, true, false, true))
        assertEquals(Triple("0%", 0, "Locked until 80%"), StatoWidget.text(-5.0, 80.5, false, true, true))
    }
}
