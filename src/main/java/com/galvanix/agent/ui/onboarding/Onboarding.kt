package com.galvanix.agent.ui.onboarding

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Process
import com.galvanix.agent.Config
import com.galvanix.agent.ui.impostazioni.Permessi

/**
 * La logica pura dell'onboarding guidato: i passi, quali mostrare in base a cosa è già fatto,
 * e la stima automatica del tipo di telefono.
 *
 * Lavora sul catalogo `Passo` e su due lati iniettabili (l'ambiente: i permessi di questo
 * telefono; lo stato: la memoria dell'onboarding). Niente schermate.
 */
object Onboarding {

    // ---- Il catalogo delle app, per scegliere quali monitorare. ----
    //
    // Un'app conosciuta si classifica da qui; ciò che non si conosce si chiede alla categoria
    // di sistema.

    private val SOCIAL = setOf(
        "com.instagram.android",
        "com.zhiliaoapp.musically", "com.ss.android.ugc.trill", "com.facebook.katana", "com.snapchat.android",
        "com.twitter.android", "com.reddit.frontpage", "com.pinterest", "com.bereal.ft",
        "org.telegram.messenger.web", "com.threads.android",
        "com.instagram.barcelona"
    )

    private val VIDEO = setOf(
        "com.google.android.youtube",
        "com.netflix.mediaclient", "tv.twitch.android.app", "com.amazon.avod.thirdpartyclient",
        "com.disney.disneyplus", "com.spotify.music"
    )

    private val NOTIZIE = setOf(
        "flipboard.app",
        "com.google.android.apps.magazines", "bbc.mobile.news.ww"
    )

    // ---- I modelli, per scegliere quale proporre. ----
    //
    // Etichette in CHIAVI: qui dentro non si tocca il context; le traduce chi le mostra.
    data class Modello(
        val id: String,          // la chiave testuale del modello
        val type: String,        // il `type` della regola che installa
        val labelKey: String,    // la chiave del nome
        val threshold: Double,   // la soglia di quella regola
        val minutes: Int,        // i minuti della regola
        val source: String = "timer", // la sorgente della misura: "steps" per il modello del movimento
    )

    val MODELLI = listOf(
        Modello("studio", "studio", "onb.modStudio", 1.0, 120),
        Modello("lavoro", "lavoro", "onb.modLavoro", 1.0, 180),
        Modello("lettura", "lettura", "onb.modLettura", 1.0, 30),
        Modello("passi", "sport", "onb.modPassi", 6000.0, 1, source = "steps"),
    )

    // ---- I passi ----

    /** Se il passo si mostra, su questo telefono e in questo stato. Quelli già fatti si saltano. */
    fun applicabile(ctx: Context, s: OnboardingStore, passo: Passo): Boolean =
        applicabile(AmbienteReale(ctx), s, passo)

    fun applicabile(a: Ambiente, s: OnboardingStore, passo: Passo): Boolean {
        // Chi rientra salta i passi riservati ai nuovi.
        if (s.rientro && passo.soloNuovi) return false
        return when (passo) {
            // Consent is asked only while the stored version is below 1 and accessibility is still
            // off. Once accessibility is on, consent is no longer shown.
            Passo.CONSENSO -> s.consensoVersione < 1 && !a.accessibilita
            // The trial needs at least one chosen app and accessibility already on, and it runs
            // only once.
            Passo.PROVA -> s.appScelte.isNotEmpty() && a.accessibilita && !s.provaFatta
            // The step shows when either the session or the enrolment is missing. It is skipped
            // only when both are done.
            Passo.ACCOUNT -> !(a.sessione && a.telefonoAggiunto)
            Passo.USO -> !a.uso
            Passo.ACCESSIBILITA -> !a.accessibilita
            Passo.OVERLAY -> !a.overlay
            Passo.NOTIFICHE -> !a.notifiche
            Passo.BATTERIA -> !a.batteria
            else -> true
        }
    }

    /** Il primo passo applicabile a partire da `da` compreso; PRONTO se non ne resta. */
    fun prossimo(ctx: Context, s: OnboardingStore, da: Passo): Passo =
        prossimo(AmbienteReale(ctx), s, da)

    fun prossimo(a: Ambiente, s: OnboardingStore, da: Passo): Passo {
        // The declaration order of Passo is the flow order. Reordering the enum changes navigation
        // and the progress bar.
        val ordine = Passo.values()
        // The range starts at `da` itself, so a step that is still applicable is returned
        // unchanged.
        for (i in da.ordinal until ordine.size) {
            if (applicabile(a, s, ordine[i])) return ordine[i]
        }
        return Passo.PRONTO
    }

    /** Il passo precedente applicabile prima di `da`, o null se non ne resta. */
    fun precedente(ctx: Context, s: OnboardingStore, da: Passo): Passo? =
        precedente(AmbienteReale(ctx), s, da)

    fun precedente(a: Ambiente, s: OnboardingStore, da: Passo): Passo? {
        val ordine = Passo.values()
        // The range starts before `da`, and null means there is no earlier step to go back to.
        for (i in da.ordinal - 1 downTo 0) {
            val candidato = ordine[i]
            // L'ACCOUNT si salta all'indietro, verso il passo che lo precede.
            if (applicabile(a, s, candidato) && candidato != Passo.ACCOUNT) return candidato
        }
        return null
    }

    /** La posizione del passo per la barra di progresso. Frazione in [0,1]. */
    fun avanzamento(passo: Passo): Float {
        val tutti = Passo.values().size
        // With 5 values, ordinal 2 gives 2/4 = 0.5. With a single value this would divide by zero.
        return passo.ordinal.toFloat() / (tutti - 1)
    }

    // ---- Il rilevamento: le impostazioni limitate di Android 13+ ----

    /**
     * Se il sistema sta limitando le impostazioni di questa app. Prima si legge l'op
     * ACCESS_RESTRICTED_SETTINGS (limitata se diversa da allowed); se non si può leggere,
     * si guarda da dove è stata installata (file locale o scaricato = limitata).
     * Sotto Android 13 il problema non c'è.
     */
    fun impostazioniLimitate(ctx: Context): Boolean {
        // packageSource and its PACKAGE_SOURCE constants exist only from API 33.
        if (Build.VERSION.SDK_INT < 33) return false
        val ops = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // If reading the op throws, v stays null and the install-source fallback decides.
        val v = runCatching {
            ops.unsafeCheckOpNoThrow("android:access_restricted_settings", Process.myUid(), ctx.packageName)
        }.getOrNull()
        // Any mode other than allowed, such as ignored, errored or default, counts as limited.
        if (v != null) return v != AppOpsManager.MODE_ALLOWED
        // If the install source can't be read, the settings are treated as not limited.
        return runCatching {
            val store = ctx.packageManager.getInstallSourceInfo(ctx.packageName).packageSource
            store == PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE
                    || store == PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE
        }.getOrDefault(false)
    }

    // ---- Un input al modello: la marca ----

    /** La marca in chiave: Xiaomi/Samsung/Huawei-Honor/Oppo-Realme-OnePlus-Vivo/Pixel, il resto
     *  generico. */
    fun marca(): String {
        // Lowercasing makes the match case-insensitive. A null manufacturer falls to "altro".
        val m = (Build.MANUFACTURER ?: "").lowercase()
        return when {
            "xiaomi" in m || "redmi" in m || "poco" in m -> "xiaomi"
            "samsung" in m -> "samsung"
            "huawei" in m || "honor" in m -> "huawei"
            "oppo" in m || "realme" in m || "oneplus" in m || "vivo" in m -> "oppo"
            "google" in m -> "pixel"
            else -> "altro"
        }
    }

    // ---- Da app a categoria ----

    /**
     * La categoria di un'app, o null se non sa dirla. Prima il catalogo, poi la categoria di
     * sistema, poi uno sguardo ai pacchetti di acquisti noti.
     */
    fun categoria(pkg: String, info: ApplicationInfo?): String? {
        // The catalogue is checked first, so a known package keeps its class even if its declared
        // system category differs.
        if (pkg in SOCIAL) return "social"
        if (pkg in VIDEO) return "video"
        if (pkg in NOTIZIE) return "notizie"
        // A null info maps to -1, which matches no category and falls through.
        when (info?.category ?: -1) {
            ApplicationInfo.CATEGORY_GAME -> return "giochi"
            ApplicationInfo.CATEGORY_SOCIAL -> return "social"
            ApplicationInfo.CATEGORY_VIDEO -> return "video"
            ApplicationInfo.CATEGORY_NEWS -> return "notizie"
        }
        // i pacchetti di acquisti che la categoria di sistema non classifica
        if (pkg.contains("amazon.mShop") || pkg.contains("shein") || pkg.contains("temu")
            || pkg.contains("aliexpress") || pkg.contains("zalando") || pkg.contains("vinted")
        ) return "acquisti"
        // Null means the category is unknown, and the caller decides what to do.
        return null
    }

    /** Dallo scopo dichiarato al modello da proporre: presenza e sonno portano a lettura, sport
     *  a passi, lavoro a lavoro; il resto è «studio». */
    fun modelloPerScopo(scopo: String): String = when (scopo) {
        "presenza", "sonno" -> "lettura"
        "lavoro" -> "lavoro"
        "sport" -> "passi"
        else -> "studio"
    }

    // ---- L'ambiente: lo stato dei permessi e dell'account su questo telefono ----

    interface Ambiente {
        val sessione: Boolean
        val telefonoAggiunto: Boolean
        val uso: Boolean
        val accessibilita: Boolean
        val overlay: Boolean
        val notifiche: Boolean
        val batteria: Boolean
    }

    class AmbienteReale(private val ctx: Context) : Ambiente {
        override val sessione get() = Config.hasSession()
        override val telefonoAggiunto get() = Config.isEnrolled(ctx)
        override val uso get() = Permessi.usageOn(ctx)
        override val accessibilita get() = Permessi.accessibilitaOn(ctx)
        override val overlay get() = Permessi.overlayOn(ctx)
        /**
         * Below API 33, notifications need no runtime permission, so they count as granted.
         */
        override val notifiche get() = Build.VERSION.SDK_INT < 33 || Permessi.notificheOn(ctx)
        override val batteria get() = Permessi.batteriaOn(ctx)
    }
}
