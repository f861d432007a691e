package com.galvanix.agent

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/** Servizio di accessibilità che blocca app e siti (`res/xml/accessibility_config.xml`).
 *  Un cambio di finestra dice quale app è in primo piano; ogni evento di quell'app la confronta con
 *  le regole di BlockState e mostra l'overlay di blocco, il promemoria o l'attrito. */
class BlockerAccessibilityService : AccessibilityService() {

    /** L'app in primo piano è stata lasciata aprire: lasciandola conta come un'apertura. */
    private var aperta = false
    /** Tentativo bloccato già contato, o attrito già mostrato, per questa apertura. */
    private var gestita = false

    override fun onCreate() {
        super.onCreate()
        // Chiuso il promemoria, se l'app davanti è ancora bloccata si torna alla home.
        OverlayManager.onReminderClose = {
            if (BlockState.shouldBlock(BlockState.foregroundPkg)) performGlobalAction(GLOBAL_ACTION_HOME)
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val pkg = event?.packageName?.toString() ?: return
        // La tendina e la barra di stato non cambiano l'app in primo piano.
        if (pkg == SYSTEM_UI) return
        // Le finestre dell'overlay sono nostre: conta solo una nostra activity.
        if (pkg == packageName && event.className?.startsWith(packageName) != true) return
        if (pkg != BlockState.foregroundPkg) {
            // Gli eventi di contenuto di finestre in secondo piano non contano.
            if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
            entra(pkg)
        }
        controlla(pkg)
    }

    /** Cambio di app in primo piano: l'apertura precedente si conta quando la si lascia, così il
     *  tetto di aperture non scatta durante l'ultima apertura consentita. */
    private fun entra(pkg: String) {
        val prima = BlockState.foregroundPkg
        if (aperta) BlockState.registerLaunch(prima)
        if (SiteUsage.isBrowser(prima)) SiteUsage.pause(this)
        BlockState.foregroundPkg = pkg
        BlockState.foregroundSinceElapsed = BlockState.elapsed()
        aperta = false
        gestita = false
    }

    private fun controlla(pkg: String) {
        // La nostra app non si blocca mai: da lì si gestiscono i blocchi.
        if (pkg != packageName && BlockState.shouldBlock(pkg)) {
            blocca(pkg)
            return
        }
        if (OverlayManager.isShowing()) OverlayManager.hide(this)
        aperta = true
        if (!gestita) {
            gestita = true
            BlockState.appAttritoSec[pkg]?.takeIf { it > 0 }?.let { OverlayManager.showAttrito(this, it, pkg) }
        }
        // Un promemoria già aperto basta: altrimenti ogni evento tornerebbe indietro di nuovo.
        if (OverlayManager.reminderShowing()) return
        val source = ShortsDetector.sourceFor(pkg)
        if (source != null && source in BlockState.shortsBlock &&
            ShortsDetector.isShortsShowing(rootInActiveWindow, pkg)) {
            performGlobalAction(GLOBAL_ACTION_BACK)
            OverlayManager.showReminder(this, ShortsDetector.nudgeText(source), pkg)
        }
        if (SiteUsage.isBrowser(pkg)) sito(pkg)
    }

    /** Blocco per-app: promemoria che rimanda alla home; blocco generale: overlay con fine del
     *  blocco, app consentite e token. */
    private fun blocca(pkg: String) {
        if (!gestita) {
            gestita = true
            BlockState.registerBlockAttempt(pkg)
        }
        val attempts = BlockState.blockAttempts[pkg] ?: 0
        if (BlockState.perAppSoftBlock(pkg)) {
            OverlayManager.showReminder(this, BlockState.reason(), pkg, attempts)
        } else {
            OverlayManager.show(this, BlockState.reason(), BlockState.blockEndsAtForOverlay(), BlockState.whitelist,
                BlockState.tokensLeft, BlockState.tokenMinutes, pkg, attempts)
        }
    }

    /** Indirizzo nella barra del browser: un sito bloccato torna indietro, gli altri contano il
     *  tempo sui siti. */
    private fun sito(browser: String) {
        val url = rootInActiveWindow?.let { root ->
            URL_BAR_IDS.firstNotNullOfOrNull { id ->
                root.findAccessibilityNodeInfosByViewId("$browser:id/$id")?.firstOrNull()?.text?.toString()
            }
        }?.trim()?.takeIf { it.isNotEmpty() }
        val host = url?.let { hostOf(it) }
        if (url != null && BlockState.isUrlBlocked(host.orEmpty(), url)) {
            performGlobalAction(GLOBAL_ACTION_BACK)
            OverlayManager.showReminder(this, "Sito bloccato${host?.let { ": $it" }.orEmpty()}", browser)
            return
        }
        if (BlockState.statsBrowsing) SiteUsage.update(this, browser, host)
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        OverlayManager.onReminderClose = {}
        SiteUsage.pause(this)
        OverlayManager.hide(this)
        super.onDestroy()
    }

    companion object {
        private const val SYSTEM_UI = "com.android.systemui"

        /** Id della barra degli indirizzi nei browser di SiteUsage.BROWSERS. */
        private val URL_BAR_IDS = listOf(
            "url_bar", "mozac_browser_toolbar_url_view", "location_bar_edit_text",
            "url_field", "omnibarTextInput", "display_url",
        )

        /** Dominio di un indirizzo ("https://m.youtube.com/x" → "m.youtube.com"); null per un
         *  testo senza punto, come una ricerca. */
        private fun hostOf(url: String): String? =
            url.substringAfter("://").substringBefore('/').substringBefore('?').substringBefore('#')
                .substringBefore(':').lowercase().takeIf { '.' in it && ' ' !in it }
    }
}
