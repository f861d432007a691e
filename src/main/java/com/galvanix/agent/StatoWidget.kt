/*
 * Home-screen widget that shows today's goal completion as a percentage with a progress bar and a
 * line about the lock state. The system's onUpdate and the static refresh both build the same
 * RemoteViews from values read through Config, and text turns those values into display strings.
 * Tapping anywhere on the widget opens NativeActivity on tab 0.
 */
package com.galvanix.agent

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.galvanix.agent.ui.NativeActivity

/**
 * Widget "Obiettivi di oggi" per la schermata Home.
 *
 * Mostra la % di completamento con una mini-barra e lo stato di blocco; il
 * contenuto e' letto dalle prefs, qui si renderizza e si apre l'app al tap.
 */
class StatoWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) mgr.updateAppWidget(id, views(ctx))
    }

    companion object {
        /** Aggiorna tutti i widget piazzati. */
        fun refresh(ctx: Context) {
            // runCatching swallows any failure while getting the manager or updating, so refresh
            // never throws to its caller.
            runCatching {
                val mgr = AppWidgetManager.getInstance(ctx)
                val ids = mgr.getAppWidgetIds(ComponentName(ctx, StatoWidget::class.java))
                if (ids.isEmpty()) return@runCatching
                for (id in ids) mgr.updateAppWidget(id, views(ctx))
            }
        }

        /** Testo del valore, avanzamento della barra e testo dello stato. */
        fun text(completion: Double, threshold: Double, met: Boolean, objectivesBlock: Boolean, en: Boolean): Triple<String, Int, String> {
            // The value is clamped, then truncated: 63.9 gives "63%" and bar 63, 150 gives 100,
            // and -5 gives 0.
            val progress = completion.coerceIn(0.0, 100.0).toInt()
            // Order matters: with objectivesBlock false the reminder text shows even when met is
            // true. The threshold is truncated, so 80.5 shows "80%".
            val state = when {
                !objectivesBlock -> if (en) "Goals as reminders" else "Obiettivi come promemoria"
                met -> if (en) "Unlocked" else "Sbloccato"
                else -> (if (en) "Locked until " else "Bloccato fino al ") + "${threshold.toInt()}%"
            }
            return Triple("$progress%", progress, state)
        }

        private fun views(ctx: Context): RemoteViews {
            // English is used only for an exact "en"; any other value gives Italian text.
            val en = Config.language(ctx) == "en"
            val completion = Config.widgetCompletion(ctx)
            val thr = Config.widgetThreshold(ctx)
            val met = Config.widgetMet(ctx)
            val strict = Config.objectivesBlock(ctx)

            val (value, progress, state) = text(completion, thr, met, strict, en)

            // FLAG_UPDATE_CURRENT keeps the extras of the intent current under request code 7.
            // CLEAR_TOP reuses an existing NativeActivity instead of stacking a new one.
            val pi = PendingIntent.getActivity(
                ctx, 7,
                Intent(ctx, NativeActivity::class.java).putExtra("tab", 0).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                ),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

            return RemoteViews(ctx.packageName, R.layout.widget_stato).apply {
                setTextViewText(R.id.widget_title, if (en) "Today's goals" else "Obiettivi di oggi")
                setTextViewText(R.id.widget_value, value)
                setProgressBar(R.id.widget_progress, 100, progress, false)
                setTextViewText(R.id.widget_state, state)
                setOnClickPendingIntent(R.id.widget_root, pi)
            }
        }
    }
}
