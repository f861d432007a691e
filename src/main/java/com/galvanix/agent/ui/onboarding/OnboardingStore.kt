/*
 * Keeps onboarding progress and answers in a private SharedPreferences file named onboarding, one
 * key per property. Getters read the file on every access and return a default when the key is
 * missing; setters write one key with apply, so the new value is readable at once while the disk
 * write finishes in the background.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context

/**
 * Stato persistente dell'onboarding.
 */
class OnboardingStore(ctx: Context) {
    private val prefs = ctx.getSharedPreferences("onboarding", Context.MODE_PRIVATE)

    /**
     * Removes every key, so afterwards passo reads BENVENUTO, the flags false, the strings empty
     * and consensoVersione 0.
     */
    fun azzera() = prefs.edit().clear().apply()

    /**
     * A stored name that matches no Passo constant makes valueOf throw; runCatching turns that
     * into BENVENUTO.
     */
    var passo: Passo
        get() = runCatching { Passo.valueOf(prefs.getString("passo", Passo.BENVENUTO.name)!!) }
            .getOrDefault(Passo.BENVENUTO)
        set(v) { prefs.edit().putString("passo", v.name).apply() }

    var rientro: Boolean
        get() = prefs.getBoolean("rientro", false)
        set(v) { prefs.edit().putBoolean("rientro", v).apply() }

    var fatto: Boolean
        get() = prefs.getBoolean("fatto", false)
        set(v) { prefs.edit().putBoolean("fatto", v).apply() }

    /**
     * Copied with toSet so callers get their own set rather than the instance SharedPreferences
     * returned.
     */
    var distrazioni: Set<String>
        get() = prefs.getStringSet("distrazioni", emptySet())!!.toSet()
        set(v) { prefs.edit().putStringSet("distrazioni", v).apply() }

    var ore: String
        get() = prefs.getString("ore", "") ?: ""
        set(v) { prefs.edit().putString("ore", v).apply() }

    var scopo: String
        get() = prefs.getString("scopo", "") ?: ""
        set(v) { prefs.edit().putString("scopo", v).apply() }

    var appScelte: Set<String>
        get() = prefs.getStringSet("app", emptySet())!!.toSet()
        set(v) { prefs.edit().putStringSet("app", v).apply() }

    var adulti: Boolean
        get() = prefs.getBoolean("adulti", false)
        set(v) { prefs.edit().putBoolean("adulti", v).apply() }

    var obiettivo: String
        get() = prefs.getString("obiettivo", "") ?: ""
        set(v) { prefs.edit().putString("obiettivo", v).apply() }

    /** Le scelte dell'onboarding sono state inviate. */
    var scelteInviate: Boolean
        get() = prefs.getBoolean("inviate", false)
        set(v) { prefs.edit().putBoolean("inviate", v).apply() }

    /** Versione del consenso accettato: 0 = nessuna. */
    var consensoVersione: Int
        get() = prefs.getInt("consenso_v", 0)
        set(v) { prefs.edit().putInt("consenso_v", v).apply() }

    /** Prova già fatta. */
    var provaFatta: Boolean
        get() = prefs.getBoolean("prova", false)
        set(v) { prefs.edit().putBoolean("prova", v).apply() }

}
