/*
 * Builds an explicit intent that names the security center activity by package and class, with no
 * action or data, and hands it to apri.
 */
package com.galvanix.agent.ui.onboarding

import android.content.ComponentName
import android.content.Context
import android.content.Intent

// Apre la schermata MIUI di gestione dell'avvio automatico.
class BatteriaPassoAutostart(private val ctx: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent()
            .setComponent(ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"))
        apri(ctx, intent)
    }
}
