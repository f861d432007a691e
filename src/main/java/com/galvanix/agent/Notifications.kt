/*
 * Builds and posts the app's notifications: an ongoing status notification, block and token
 * warnings, a weekly summary, an update prompt and per-app usage alerts. Every posting method
 * first creates its own channel, so each can be called on its own in any order. Fixed IDs mean a
 * repeat post replaces the earlier notification. blockWarning and tokenExpiring both go through
 * warning and share WARN_NOTIF_ID, so the newest warning replaces the previous one until
 * cancelWarning removes it. Text comes from JSON fields read with defaults, so missing keys never
 * throw.
 */
package com.galvanix.agent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.galvanix.agent.ui.NativeActivity
import com.galvanix.agent.ui.i18n.I18n
import org.json.JSONObject

/** Construction des notifications : canal permanent, avertissement de blocage
 *  (avec « Usa token »), résumé hebdomadaire, mise à jour prête et seuils
 *  d'usage (~50 %/90 % de la limite journalière). */
object Notifications {
    /**
     * Shared by foreground and usageThreshold; both create it with IMPORTANCE_LOW.
     */
    const val CHANNEL = "blocker"
    const val WARN_CHANNEL = "blocker_warn"
    const val WEEKLY_CHANNEL = "blocker_weekly"
    const val UPDATE_CHANNEL = "blocker_update"
    /**
     * Each ID identifies one notification slot: posting again under the same ID replaces what is
     * shown.
     */
    const val NOTIF_ID = 1
    const val WARN_NOTIF_ID = 2
    const val WEEKLY_NOTIF_ID = 3
    const val UPDATE_NOTIF_ID = 5
    private const val STATS_TAB = 2   // onglet des statistiques de NativeActivity

    private fun manager(ctx: Context) =
        ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Notification permanente du service de blocage actif. */
    fun foreground(ctx: Context, status: String): android.app.Notification {
        // Channel creation runs on every call. Re-creating an existing channel does not reset the
        // importance the user has set.
        val mgr = manager(ctx)
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL, "Kwieta", NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(ctx, CHANNEL)
            .setContentTitle("Kwieta attivo")
            .setContentText(status)
            .setSmallIcon(R.drawable.ic_stat_kwieta)
            .setOngoing(true)
            .build()
    }

    /** Rafraîchit la notification permanente ; si l'accessibilité est éteinte,
     *  le statut est remplacé par un avertissement. */
    fun updateForeground(ctx: Context, status: String, accessibilityOff: Boolean) {
        // Only the text changes; re-posting under NOTIF_ID updates the existing status
        // notification in place.
        val text = if (accessibilityOff) "⚠ Accessibilità spenta — non sta bloccando" else status
        manager(ctx).notify(NOTIF_ID, foreground(ctx, text))
    }

    /** Notification « blocco in arrivo ». Action « Usa token » si des tokens restent. */
    fun blockWarning(ctx: Context, m: JSONObject) {
        // Missing keys fall back to defaults. For example, {"minutes":10,"name":"Social"} gives
        // title "Blocco tra 10 min" and text "Social". With no minutes, the title is "Blocco
        // imminente".
        val minutes = m.optInt("minutes", 0)
        val name = m.optString("name", "")
        val tokens = m.optInt("tokens_left", 0)
        val tokenMinutes = m.optInt("token_minutes", 5)
        val title = if (minutes > 0) "Blocco tra $minutes min" else "Blocco imminente"
        val text = name.ifEmpty { "Un blocco sta per iniziare" }
        warning(ctx, title, text, tokens, tokenMinutes)
    }

    /** Notification du résumé hebdomadaire : score moyen (si présent), sessions
     *  d'objectifs et temps de distraction. */
    fun weeklyReport(ctx: Context, m: JSONObject) {
        val en = I18n.lang == "en"
        // optInt alone would turn a missing or JSON-null score into 0. isNull keeps that case as
        // null, so the "Focus" prefix is left out instead of showing 0/100.
        val score = if (m.isNull("score_avg")) null else m.optInt("score_avg")
        val obj = m.optInt("objective_sessions", 0)
        // Minutes are split into hours and remainder: 135 gives 135/60 = 2 and 135%60 = 15, shown
        // as "2h 15m".
        val distractMin = m.optInt("distracting_minutes", 0)
        val title = if (en) "Your week" else "La tua settimana"
        val text = buildString {
            if (score != null) append(if (en) "Focus $score/100 · " else "Concentrazione $score/100 · ")
            append(
                if (en) "$obj goal sessions · ${distractMin / 60}h ${distractMin % 60}m distracted"
                else "$obj sessioni di obiettivi · ${distractMin / 60}h ${distractMin % 60}m di distrazioni"
            )
        }

        val mgr = manager(ctx)
        mgr.createNotificationChannel(
            NotificationChannel(
                WEEKLY_CHANNEL, if (en) "Weekly report" else "Resoconto settimanale",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // Ouvre l'onglet des statistiques au toucher.
        val pi = PendingIntent.getActivity(
            ctx, 3,
            Intent(ctx, NativeActivity::class.java)
                .putExtra("tab", STATS_TAB)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        mgr.notify(
            WEEKLY_NOTIF_ID,
            Notification.Builder(ctx, WEEKLY_CHANNEL)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(Notification.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_stat_kwieta)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build()
        )
    }

    /** Notification « aggiornamento pronto » : un appui lance l'intent de
     *  confirmation d'installation. */
    fun updateReady(ctx: Context, confirm: Intent) {
        val en = I18n.lang == "en"
        val mgr = manager(ctx)
        mgr.createNotificationChannel(
            NotificationChannel(
                UPDATE_CHANNEL, if (en) "Updates" else "Aggiornamenti",
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        // A newer confirm intent replaces the extras of a pending one with the same request code,
        // so tapping always uses the latest.
        val pi = PendingIntent.getActivity(
            ctx, 4, confirm,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        mgr.notify(
            UPDATE_NOTIF_ID,
            Notification.Builder(ctx, UPDATE_CHANNEL)
                .setContentTitle(if (en) "Kwieta update ready" else "Aggiornamento di Kwieta pronto")
                .setContentText(
                    if (en) "Tap to install it" else "Tocca per installarlo"
                )
                .setSmallIcon(R.drawable.ic_stat_kwieta)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build()
        )
    }

    /** Notification « token in scadenza », seulement si des tokens restent. */
    fun tokenExpiring(ctx: Context, m: JSONObject) {
        val tokens = m.optInt("tokens_left", 0)
        // With zero or missing tokens, nothing is posted and any warning already shown stays as it
        // is.
        if (tokens <= 0) return
        warning(ctx, "Token in scadenza", "Il blocco sta per riprendere",
            tokens, m.optInt("token_minutes", 5))
    }

    /**
     * Common body for both warning kinds. Because they share WARN_NOTIF_ID, a token-expiry warning
     * replaces a block warning and vice versa.
     */
    private fun warning(ctx: Context, title: String, text: String, tokens: Int, tokenMinutes: Int) {
        val mgr = manager(ctx)
        mgr.createNotificationChannel(
            NotificationChannel(WARN_CHANNEL, "Preavviso blocco", NotificationManager.IMPORTANCE_HIGH)
        )
        val builder = Notification.Builder(ctx, WARN_CHANNEL)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_kwieta)
            .setAutoCancel(true)

        // The action appears only when tokens remain. Tapping it starts BlockerService with the
        // USE_TOKEN action. With tokens 3 and tokenMinutes 5, the label reads "Usa token 5 min
        // (3)".
        if (tokens > 0) {
            val pi = PendingIntent.getService(
                ctx, 0,
                Intent(ctx, BlockerService::class.java).setAction("com.galvanix.agent.USE_TOKEN"),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            builder.addAction(
                Notification.Action.Builder(null, "Usa token $tokenMinutes min ($tokens)", pi).build()
            )
        }
        mgr.notify(WARN_NOTIF_ID, builder.build())
    }

    /**
     * Removes whichever warning is currently showing under WARN_NOTIF_ID.
     */
    fun cancelWarning(ctx: Context) = manager(ctx).cancel(WARN_NOTIF_ID)

    /** Notification informative de seuil d'usage d'une app : moitié du temps
     *  du jour, ou à partir de 90 % les minutes restantes. */
    fun usageThreshold(ctx: Context, appLabel: String, pct: Int,
                       minutesLeft: Int, notifId: Int) {
        val mgr = manager(ctx)
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL, "Kwieta", NotificationManager.IMPORTANCE_LOW)
        )
        // Only the 90 boundary is checked. pct 92 with minutesLeft 6 gives "Restano ~6 min oggi".
        // Any pct below 90, including 50, gives the half-time message.
        val text = if (pct >= 90) "Restano ~$minutesLeft min oggi"
        else "Hai usato metà del tempo di oggi"
        // The caller chooses notifId. Reusing an ID replaces that alert, and distinct IDs let
        // several app alerts stay visible together.
        mgr.notify(notifId, Notification.Builder(ctx, CHANNEL)
            .setContentTitle("$appLabel · $pct% del limite")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_kwieta)
            .setAutoCancel(true)
            .build())
    }
}
