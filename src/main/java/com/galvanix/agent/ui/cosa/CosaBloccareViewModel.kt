package com.galvanix.agent.ui.cosa

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.ChangeResult
import com.galvanix.agent.data.sync.SyncManager
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CosaBloccareViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)

    val tab = MutableStateFlow(0)
    val listType = MutableStateFlow("blacklist_permanent")
    val kind = MutableStateFlow(0)
    val query = MutableStateFlow("")

    /**
     * The list keeps collecting for 5 seconds after the last subscriber leaves.
     */
    val apps = repo.appsForList().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val sites = repo.sites().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /** App installate sul dispositivo. */
    val installed = repo.installedApps()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /** Tempo di utilizzo settimanale (ms) per package_id, dal server. */
    private val _usageMs = MutableStateFlow<Map<String, Long>>(emptyMap())
    val usageMs: StateFlow<Map<String, Long>> = _usageMs

    /** Top 10 siti visitati nella settimana (dominio -> ms visitati), dal server. */
    private val _topSites = MutableStateFlow<List<Pair<String, Long>>>(emptyList())
    val topSites: StateFlow<List<Pair<String, Long>>> = _topSites

    init { viewModelScope.launch {
        repo.loadInstalledApps(getApplication())      // l'elenco app viene dal dispositivo, non dal server
        repo.enrichInstalledAppsFromServer()          // poi arricchito dal backend
        loadUsage()
    } }

    // ---- Selezione multipla di app e siti per le operazioni di gruppo ----
    val selecting = MutableStateFlow(false)
    /** Id delle app selezionate. */
    val selectedApps = MutableStateFlow<Set<String>>(emptySet())
    /** Id dei siti selezionati. */
    val selectedSites = MutableStateFlow<Set<String>>(emptySet())

    /** Profili pronti per la categoria Siti: raggruppamenti di domini da
     *  bloccare in blocco. */
    data class SitePreset(val id: String, val labelKey: String, val entries: List<Pair<String, String>>)
    val presets = listOf(
        SitePreset("adult", "cb.presetAdulti", listOf(
            "pornhub.com" to "domain", "xvideos.com" to "domain", "xnxx.com" to "domain",
            "xhamster.com" to "domain", "redtube.com" to "domain", "youporn.com" to "domain",
            "onlyfans.com" to "domain", "porn" to "keyword"
        )),
        SitePreset("social", "cb.presetSocial", listOf(
            "facebook.com" to "domain", "instagram.com" to "domain", "tiktok.com" to "domain",
            "x.com" to "domain", "twitter.com" to "domain", "snapchat.com" to "domain",
            "reddit.com" to "domain"
        )),
        SitePreset("gambling", "cb.presetAzzardo", listOf(
            "bet365.com" to "domain", "pokerstars.com" to "domain", "sisal.it" to "domain",
            "snai.it" to "domain", "williamhill.com" to "domain", "stake.com" to "domain"
        )),
        SitePreset("streaming", "cb.presetStreaming", listOf(
            "youtube.com" to "domain", "netflix.com" to "domain", "twitch.tv" to "domain",
            "primevideo.com" to "domain"
        )),
    )

    /** Avvia la selezione con questo sito già scelto. */
    fun startSelectSite(id: String) { selecting.value = true; selectedSites.value = setOf(id); selectedApps.value = emptySet() }

    fun toggleSite(id: String) {
        val cur = selectedSites.value.toMutableSet()
        // add returns false when the id is already there, so the same call toggles it off.
        if (!cur.add(id)) cur.remove(id)
        selectedSites.value = cur
        // Removing the last selected site also leaves selection mode.
        if (cur.isEmpty()) selecting.value = false
    }

    fun clearSelection() { selecting.value = false; selectedApps.value = emptySet(); selectedSites.value = emptySet() }

    fun selectedAppCount() = selectedApps.value.size

    /** Garantisce che ogni pacchetto scelto esista nell'elenco: quelli non aggiunti
     *  vengono inseriti con tipo lista "none" (= rilevati, non bloccati). Poi
     *  sincronizza e restituisce gli id entity delle app selezionate. */
    suspend fun assicuraApp(pkgs: Set<String>, labels: Map<String, String>): List<String> {
        // Whitelisted rows count as missing, so a whitelisted package is passed to addAppToList
        // with "none".
        val existing = apps.value.filter { it.listType != "whitelist" }.associateBy { it.packageId }
        pkgs.forEach { pkg ->
            if (!existing.containsKey(pkg)) {
                // Falls back to the package id when the label is absent or blank.
                val label = labels[pkg].takeIf { !it.isNullOrBlank() } ?: pkg
                repo.addAppToList(pkg, label, "none")
            }
        }
        SyncManager.afterChange(getApplication())
        // Reads each row from the repository, since apps.value may not yet hold the rows just
        // added. Packages still whitelisted or not found are left out.
        return pkgs.mapNotNull { p -> repo.appByPackage(p)?.takeIf { it.listType != "whitelist" }?.id }
    }

    /** Modifica di gruppo sulle app selezionate: regola + timer/attrito/limiti, poi
     *  sincronizza una volta sola. Riusa saveApp per riga (stessa logica del singolo). */
    fun bulkSaveApps(block: String, minutes: Int?, attrito: Boolean, attritoSec: Int, launchLimit: Int?,
                     from: String, to: String, days: List<Int>, silence: Boolean) = viewModelScope.launch {
        // Each row is read from the repository, since apps.value is empty until something
        // collects it. Ids no longer in the list are skipped. saveApp does not sync, so one sync
        // covers the whole batch.
        selectedApps.value.forEach { id -> repo.appById(id)?.let { saveApp(it, block, minutes, attrito, attritoSec, launchLimit, from, to, days, silence) } }
        SyncManager.afterChange(getApplication())
        clearSelection()
    }

    /** Rimuove tutte le app selezionate. */
    fun bulkRemoveApps() = viewModelScope.launch {
        selectedApps.value.forEach { repo.removeApp(it) }
        SyncManager.afterChange(getApplication())
        clearSelection()
    }

    // Operazioni di gruppo sui siti: spostano/eliminano ogni sito selezionato.
    fun bulkMoveSites(listType: String) = viewModelScope.launch {
        selectedSites.value.forEach { repo.moveSite(it, listType) }
        clearSelection()
    }
    fun bulkRemoveSites() = viewModelScope.launch {
        selectedSites.value.forEach { repo.removeSite(it) }
        clearSelection()
    }

    fun setKind(v: Int) { kind.value = v }
    fun setQuery(v: String) { query.value = v }

    // Aggiunge l'app alla blacklist permanente.
    fun add(packageId: String, name: String) = viewModelScope.launch {
        repo.addAppToList(packageId, name, "blacklist_permanent")
        SyncManager.afterChange(getApplication())
    }

    fun remove(appId: String) = viewModelScope.launch {
        // Results other than the two handled ones give null, which clears any earlier message.
        val r = repo.removeApp(appId); _message.value = describe(r); SyncManager.afterChange(getApplication())
    }

    /**
     * Salva tutto in una volta:
     *  - "none"        → rilevata ma non bloccata
     *  - "always"      → blacklist permanente (bloccata sempre)
     *  - "until_goals" → blacklist condizionale
     *  - "schedule"    → fascia oraria from..to
     * Più attrito, timer giornaliero, limite avvii e silenzia notifiche, applicati
     * qualunque sia la regola.
     */
    /**
     * @param days giorni di vigenza (indici in "cb.giorniAbbr"); vuoto = tutti i giorni.
     *             Ignorato con block "none".
     */
    suspend fun saveApp(
        app: AppEntity, block: String, minutes: Int? = null, attrito: Boolean = false, attritoSec: Int = 3,
        launchLimit: Int? = null, from: String? = null, to: String? = null, days: List<Int> = emptyList(),
        silence: Boolean? = null,
    ) {
        // "schedule" has no list type of its own; it is stored as list "none" plus a from/to
        // window.
        val list = when (block) {
            "always" -> "blacklist_permanent"
            "until_goals" -> "blacklist_conditional"
            else -> "none"
        }
        repo.moveApp(app.id, list)
        // Null, zero or negative minutes pass null.
        repo.setAppDailyLimit(app.id, minutes.takeIf { it != null && it > 0 })
        val aperto = block != "none"
        // A window needs "schedule" and both ends non-blank; otherwise from and to are sent as
        // null.
        val finestra = block == "schedule" && !from.isNullOrBlank() && !to.isNullOrBlank()
        // Zero or negative becomes null. The boolean after each value is true exactly when that
        // value is null.
        val limiteLav = (launchLimit ?: 0).let { if (it > 0) it else null }
        // Giorni applicati solo con una regola attiva; altrimenti "tutti i giorni".
        val gg = if (aperto && days.isNotEmpty()) days.sorted() else null
        repo.saveAppSettings(
            app.id, attrito, attritoSec.coerceIn(1, 30),
            silence, limiteLav,
            limiteLav == null,
            from?.takeIf { finestra }?.trim(), to?.takeIf { finestra }?.trim(),
            !finestra, gg, gg == null,
        )
    }

    fun blockOf(app: AppEntity): String = when {
        app.listType == "blacklist_permanent" -> "always"
        app.listType == "blacklist_conditional" -> "until_goals"
        // List types are checked first, so a permanent app with leftover times still reads
        // "always".
        !app.blockFrom.isNullOrBlank() && !app.blockTo.isNullOrBlank() -> "schedule"
        else -> "none"
    }

    /** Riassunto compatto delle regole attive, etichette con valore inline. */
    fun ruleLabel(app: AppEntity): String {
        val p = mutableListOf<String>()
        val b = blockOf(app)
        when (b) {
            "always" -> p.add(tr("cb.sempre"))
            "until_goals" -> p.add(tr("cb.finoObiettivi"))
            "schedule" -> p.add(tr("cb.orario", app.blockFrom, app.blockTo))
        }
        // Nothing is shown when the stored days are empty or cover 7 or more entries. "3,1" shows
        // the names at indices 1 and 3; an index with no name shows "?".
        if (b != "none") app.blockDays.takeIf { !it.isNullOrBlank() }?.let { raw ->
            val giorni = raw.split(",").mapNotNull { it.trim().toIntOrNull() }.sorted()
            val nomi = tr("cb.giorniAbbr").split(",")
            if (giorni.isNotEmpty() && giorni.size < 7)
                p.add(giorni.joinToString(" ") { nomi.getOrElse(it) { "?" } })
        }
        if ((app.dailyLimitMinutes ?: 0) > 0) p.add(tr("cb.nMin", app.dailyLimitMinutes))
        if (app.attrito) p.add(tr("cb.attrito", app.attritoSecondi))
        if ((app.dailyLaunchLimit ?: 0) > 0) p.add(tr("cb.nAvvii", app.dailyLaunchLimit))
        if (app.silenceNotifications) p.add(tr("cb.mutaNotifiche"))
        // Parts are joined with " · "; with no rule at all a single placeholder label is returned.
        return if (p.isEmpty()) tr("cb.nessunaRegola") else p.joinToString(" · ")
    }

    /** Carica il tempo di utilizzo (settimana) dal server. Senza risposta lascia
     *  i dati d'uso vuoti. */
    private suspend fun loadUsage() {
        val json = repo.fetch("/usage/report?period=week") ?: return
        try {
            val report = org.json.JSONObject(json)
            val arr = report.optJSONArray("apps") ?: return
            val m = HashMap<String, Long>()
            val web = HashMap<String, Long>()     // siti: dominio -> ms totali
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val pkg = o.optString("package_id")
                if (pkg.isNotBlank()) {
                    val ms = o.optLong("foreground_ms", 0L)
                    if (pkg.startsWith("site:")) {
                        // "site:<profilo>:<dominio>" oppure "site:<dominio>"
                        val dominio = pkg.removePrefix("site:").substringAfter(':').lowercase()
                        // Entries without a dot are dropped. Time for the same domain is summed
                        // across profiles and letter case.
                        if (dominio.contains('.')) web[dominio] = (web[dominio] ?: 0L) + ms
                    } else {
                        // App entries are not summed; a repeated package id keeps the last value.
                        m[pkg] = ms
                    }
                }
            }
            // Both maps are published only after the whole array parsed, so a parse error leaves
            // the previous values untouched.
            _usageMs.value = m
            // Sorted by time descending and cut to 10 domains; fewer when fewer are known.
            _topSites.value = web.entries.sortedByDescending { it.value }.take(10).map { it.key to it.value }
        } catch (_: Exception) { /* formato inatteso: ignorato */ }
    }

    fun addSite(domain: String, listType: String = "blacklist_permanent") = viewModelScope.launch {
        repo.addSite(domain.trim(), listType)
    }
    fun removeSite(id: String) = viewModelScope.launch { repo.removeSite(id) }

    private fun describe(r: ChangeResult) = when (r) {
        is ChangeResult.BlockedByImpegno -> tr("cb.bloccatoImpegno")
        ChangeResult.AwaitingGuardian -> tr("cb.richiestaGarante")
        else -> null
    }
}
