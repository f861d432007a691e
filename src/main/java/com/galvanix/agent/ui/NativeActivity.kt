/*
 * Decides on launch whether to show the enrolled app's tabbed UI or the onboarding flow. onCreate
 * first hides the overlay, loads Config, sets the language and fixes the theme. It then branches
 * on session plus enrollment. Logout and the end of onboarding both send control back through the
 * flow: finishing onboarding restarts this activity in a cleared task, so onCreate runs again and
 * takes the enrolled branch. onResume triggers a background sync, throttled by a timestamp shared
 * across instances.
 */
package com.galvanix.agent.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.galvanix.agent.BlockerService
import com.galvanix.agent.Config
import com.galvanix.agent.OverlayManager
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.sync.SyncManager
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.onboarding.OnboardingFlow
import com.galvanix.agent.ui.onboarding.OnboardingStore
import com.galvanix.agent.ui.onboarding.Passo
import com.galvanix.agent.ui.theme.BlockerTheme
import com.galvanix.agent.ui.theme.ThemeState
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

public class NativeActivity : ComponentActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tornando all'app il cartello non deve più coprire lo schermo.
        OverlayManager.hide(this)
        // Loaded before the language, theme, session and enrollment reads below.
        Config.load(this)
        I18n.setLanguage(Config.language(this))
        // Tema app: preferenza dell'utente (Sistema / Chiaro / Scuro), di default segue il dispositivo.
        val systemDark =
            (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Only the exact values "light" and "dark" override; anything else, including no stored
        // value, follows the device. For example, "dark" on a light device gives true.
        val dark =
            when (Config.theme(this)) {
                "light" -> false
                "dark" -> true
                else -> systemDark
            }
        ThemeState.dark = dark
        // Senza mixing: la UI parte direttamente dal tema scelto.
        ThemeState.mix = if (dark) 1f else 0f
        window.decorView.setBackgroundColor(Color.parseColor(if (dark) "#14121C" else "#F6F5FB"))

        val store = OnboardingStore(this)
        // Both must hold. A session without enrollment falls through to onboarding at the account
        // step.
        val enrolled = Config.hasSession() && Config.isEnrolled(this)
        if (enrolled) {
            // Già configurato: non far vedere mai la procedura. Ripristina il servizio spento.
            BlockerService.ensureRunning(this)
            // Dall'intent si può aprire un tab preciso.
            val requestedTab = if (intent != null && intent.hasExtra("tab")) {
                // Tab indices follow startTabFromPrefs: 0 goals, 1 blocking, 2 usage, 3 profile.
                intent!!.getIntExtra("tab", 1)
            } else startTabFromPrefs()
            // O una sottoschermata precisa.
            val deepRoute = intent?.getStringExtra("route")
            setContent {
                BlockerTheme {
                    BlockerApp(requestedTab, deepRoute) { logout() }
                }
            }
            return
        }
        // Procedura già conclusa o sessione presente: si riparte dall'account come rientro.
        if (store.fatto || Config.hasSession()) {
            store.rientro = true
            store.passo = Passo.ACCOUNT
        }

        mostraProcedura()
    }

    private fun startTabFromPrefs(): Int {
        // runBlocking holds the main thread until the repository read returns. Any exception
        // becomes null, which maps to tab 1.
        val st = runBlocking {
            runCatching { BlockerRepository.get(this@NativeActivity).configValue("start_tab") }.getOrNull()
        }
        // Several keys share a tab, so "statistiche" and "rapporto" both give 2, and an unknown
        // key gives 1.
        return when (st) {
            "blocco" -> 1
            "utilizzo", "statistiche", "rapporto" -> 2
            "profilo" -> 3
            "obiettivi" -> 0
            else -> 1
        }
    }

    // Sconnette il dispositivo e riporta all'inizio della procedura di configurazione, dall'account.
    private fun logout() {
        Config.saveSession(this, Config.BACKEND_HOST, "") // cancella il token di sessione
        Config.setEnrolled(this, false) // la procedura riparte
        val store = OnboardingStore(this)
        store.rientro = true // riparte dall'account come rientro
        store.scelteInviate = true // le scelte risultano già inviate
        store.passo = Passo.ACCOUNT
        // Swaps the content inside this same activity instead of restarting it.
        mostraProcedura()
    }

    private fun mostraProcedura() {
        setContent {
            BlockerTheme {
                OnboardingFlow {
                    BlockerService.ensureRunning(this)
                    // Una volta conclusa la configurazione, l'app si mostra col TAB solito.
                    startActivity(Intent(this, NativeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
            }
        }
    }

    protected override fun onResume() {
        super.onResume()
        OverlayManager.hide(this)
        // Un sync all'app aperta, al massimo ogni 15 secondi.
        val now = System.currentTimeMillis()
        // With a pull at time 0, a resume at 10 s is skipped and one at 16 s syncs. lastPull is
        // set before launching, so a failed sync still waits the full 15 s.
        if (now - lastPull > 15_000L) {
            lastPull = now
            lifecycleScope.launch { runCatching { SyncManager.syncNow(this@NativeActivity) } }
        }
    }

    companion object {
        /**
         * Kept in the companion, so the throttle survives activity recreation and is shared by
         * every instance.
         */
        @Volatile private var lastPull = 0L
    }
}
