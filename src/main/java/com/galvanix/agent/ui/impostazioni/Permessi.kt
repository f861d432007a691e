/*
 * Reads, on demand, whether each permission or system setting the app relies on is granted, and
 * pairs it with an Intent that opens the matching system screen. Every check asks the system again
 * through the given Context and nothing is cached. A caller must therefore call lista again, for
 * example after the user returns from settings, to see any change. lista builds the ordered rows
 * for the permissions screen and marks which ones are optional.
 */
package com.galvanix.agent.ui.impostazioni

import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.core.app.NotificationManagerCompat
import androidx.health.connect.client.HealthConnectClient

import com.galvanix.agent.BlockerAccessibilityService
import com.galvanix.agent.BlockerAdminReceiver
import com.galvanix.agent.Config
import com.galvanix.agent.ui.i18n.tr

/**
 * Lettura dello stato dei permessi richiesti dall'app, uno per ciascuna verifica.
 * Ogni check chiama direttamente l'API di sistema con il Context ricevuto come parametro.
 */
object Permessi {

    /** Una singola riga della lista Permessi. */
    data class Voce(
        val label: String,
        val sub: String,
        val ok: Boolean,
        val intent: Intent,
        val optional: Boolean = false,
        val icon: ImageVector,
    )

    /**
     * The setting holds the enabled services as one colon-separated string of component names, and
     * a null value means none, which gives false. An entry matches if it ends with the fully
     * qualified class name or contains the bare class name anywhere, so the short
     * ".BlockerAccessibilityService" form also counts.
     */
    fun accessibilitaOn(ctx: Context): Boolean {
        val raw = Settings.Secure.getString(ctx.contentResolver, "enabled_accessibility_services") ?: return false
        val mine = BlockerAccessibilityService::class.java.name
        return raw.split(':').any { it.endsWith(mine) || it.contains("BlockerAccessibilityService") }
    }

    fun overlayOn(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)

    /**
     * Usage access is an app-op rather than a runtime permission, so it is read for this process's
     * uid and package. Only MODE_ALLOWED counts, so default, ignored or errored modes all give
     * false.
     */
    fun usageOn(ctx: Context): Boolean {
        val ops = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return ops.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            ctx.packageName,
        ) == AppOpsManager.MODE_ALLOWED
    }

    /**
     * True only when this app's BlockerAdminReceiver is the active admin component.
     * deviceAdminIntent builds the same ComponentName, so the request and this check refer to one
     * component.
     */
    fun deviceAdminOn(ctx: Context): Boolean {
        val dpm = ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val admin = ComponentName(ctx, BlockerAdminReceiver::class.java)
        return dpm.isAdminActive(admin)
    }

    /**
     * This only covers whether the app may post notifications; listener access is checked
     * separately below.
     */
    fun notificheOn(ctx: Context): Boolean =
        NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /**
     * Notification listener access is true when this package appears among the enabled listener
     * packages.
     */
    fun accessoNotificheOn(ctx: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(ctx).contains(ctx.packageName)

    /** Apre la pagina di sistema dell'accesso alle notifiche. */
    fun apriAccessoNotifiche(ctx: Context) {
        runCatching { ctx.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    /**
     * True when the system exempts this package from battery optimizations.
     */
    fun batteriaOn(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    /**
     * Opens the system prompt that asks the user to activate BlockerAdminReceiver as device admin.
     */
    fun deviceAdminIntent(ctx: Context): Intent =
        Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
            DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            ComponentName(ctx, BlockerAdminReceiver::class.java),
        )

    /**
     * Elenco dei permessi con il loro stato attuale e l'Intent per aprire
     * la schermata di sistema che li concede.
     */
    fun lista(ctx: Context): List<Voce> {
        // List order is display order. The first three rows leave optional at its default of
        // false, so they are required, and the rest are optional. Each ok value is computed while
        // the list is built, so one call runs every check once. Intents carrying a "package:" URI
        // or EXTRA_APP_PACKAGE open this app's own page, while the others open the general system
        // list.
        val base = listOf(
            Voce(
                label = tr("pm.accessibilita"),
                sub = tr("pm.accessibilitaSub"),
                ok = accessibilitaOn(ctx),
                intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                icon = Icons.Default.Accessibility,
            ),
            Voce(
                label = tr("pm.overlay"),
                sub = tr("pm.overlaySub"),
                ok = overlayOn(ctx),
                intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${ctx.packageName}"),
                ),
                icon = Icons.Default.Layers,
            ),
            Voce(
                label = tr("pm.uso"),
                sub = tr("pm.usoSub"),
                ok = usageOn(ctx),
                intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                icon = Icons.Default.QueryStats,
            ),
            Voce(
                label = tr("pm.admin"),
                sub = tr("pm.adminSub"),
                ok = deviceAdminOn(ctx),
                intent = deviceAdminIntent(ctx),
                optional = true,
                icon = Icons.Default.AdminPanelSettings,
            ),
            Voce(
                label = tr("pm.notifiche"),
                sub = tr("pm.notificheSub"),
                ok = notificheOn(ctx),
                intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName),
                optional = true,
                icon = Icons.Default.Notifications,
            ),
            Voce(
                label = tr("pm.accessoNotifiche"),
                sub = tr("pm.accessoNotificheSub"),
                ok = accessoNotificheOn(ctx),
                intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                optional = true,
                icon = Icons.Default.NotificationsActive,
            ),
            Voce(
                label = tr("pm.passi"),
                sub = tr("pm.passiSub"),
                ok = Config.stepsGranted(ctx),
                intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS),
                optional = true,
                icon = Icons.Default.DirectionsWalk,
            ),
            Voce(
                label = tr("pm.batteria"),
                sub = tr("pm.batteriaSub"),
                ok = batteriaOn(ctx),
                intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                optional = true,
                icon = Icons.Default.BatteryChargingFull,
            ),
        )
        // The install-unknown-apps row is appended after the base list, so it is always last; it
        // is ok when this package may request package installs.
        return base + listOf(
            Voce(
                label = tr("pm.aggiornamenti"),
                sub = tr("pm.aggiornamentiSub"),
                ok = ctx.packageManager.canRequestPackageInstalls(),
                intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${ctx.packageName}"),
                ),
                optional = true,
                icon = Icons.Default.SystemUpdate,
            )
        )
    }
}

/** [Permessi.lista], letta di nuovo a ogni ON_RESUME: i permessi si concedono in schermate di sistema. */
@Composable
fun rememberPermessi(): List<Permessi.Voce> {
    val ctx = LocalContext.current
    var voci by remember { mutableStateOf(Permessi.lista(ctx)) }
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) voci = Permessi.lista(ctx)
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }
    return voci
}
