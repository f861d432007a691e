package com.galvanix.agent.ui.utilizzo

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class UtilizzoViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)

    /** Periodi selezionabili (chiavi API backend): Giorno(+portata
     * personalizzata), Settimana, Mese, 3 mesi. */
    val presets = listOf("day", "week", "month", "quarter")
    private val _periodApi = MutableStateFlow("day")
    val periodApi: StateFlow<String> = _periodApi
    private val _customStart = MutableStateFlow<String?>(null) // YYYY-MM-DD
    val customStart: StateFlow<String?> = _customStart
    private val _customEnd = MutableStateFlow<String?>(null)
    val customEnd: StateFlow<String?> = _customEnd

    // Indice dispositivo: 0 = totale, n = device n-1 (pills esterne).
    private val _devIdx = MutableStateFlow(0)
    val devIdx: StateFlow<Int> = _devIdx
    // Tipo di classifica: 0=ore, 1=aperture, 2=notifiche.
    private val _kind = MutableStateFlow(0)
    val kind: StateFlow<Int> = _kind
    private val _devices = MutableStateFlow<List<Dev>>(emptyList())
    val devices: StateFlow<List<Dev>> = _devices
    // Item: app + "site:host".
    private val _items = MutableStateFlow<List<Item>>(emptyList())
    val items: StateFlow<List<Item>> = _items
    private val _totalMs = MutableStateFlow(0L)
    val totalMs: StateFlow<Long> = _totalMs
    private val _opens = MutableStateFlow(0)
    val opens: StateFlow<Int> = _opens
    private val _notifs = MutableStateFlow(0)
    val notifs: StateFlow<Int> = _notifs
    private val _hourly = MutableStateFlow(List(24) { 0 })
    val hourly: StateFlow<List<Int>> = _hourly
    private val _hourlyOpens = MutableStateFlow(List(24) { 0 })
    val hourlyOpens: StateFlow<List<Int>> = _hourlyOpens
    private val _hourlyNotif = MutableStateFlow(List(24) { 0 })
    val hourlyNotif: StateFlow<List<Int>> = _hourlyNotif
    // ore[3][24] per dispositivo (hash).
    private val _orePerDev = MutableStateFlow<Map<String, List<List<Int>>>>(emptyMap())
    val orePerDev: StateFlow<Map<String, List<List<Int>>>> = _orePerDev
    /** Ripartizione di un giorno per dispositivo. */
    data class GiornoUso(val day: String, val ms: Long, val opens: Int, val notif: Int,
                         val perDev: Map<String, Long>)
    private val _giorni = MutableStateFlow<List<GiornoUso>>(emptyList())
    val giorni: StateFlow<List<GiornoUso>> = _giorni
    private val _insights = MutableStateFlow<Insights?>(null)
    val insights: StateFlow<Insights?> = _insights
    /** True mentre il primo caricamento del periodo è in corso (spinner). */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading
    /** True se l'ultimo tentativo di rete è fallito (mostra il banner). */
    private val _offline = MutableStateFlow(false)
    val offline: StateFlow<Boolean> = _offline
    /** Sync statistiche abilitata. */
    private val _syncOn = MutableStateFlow(true)
    val syncOn: StateFlow<Boolean> = _syncOn
    /** Item aperto in dettaglio (null = nessuno). */
    private val _detail = MutableStateFlow<Item?>(null)
    val detail: StateFlow<Item?> = _detail

    /** Pacchetti nascosti (persistiti in Config). */
    private val hiddenPkgs: MutableSet<String> =
        Config.hiddenStats(app).toMutableSet()
    /** Metadati delle app nascoste viste in un report. */
    private val hiddenCache = HashMap<String, Item>()
    /** App nascoste, ordinate per tempo (per la lista in Impostazioni). */
    private val _hiddenApps = MutableStateFlow<List<Item>>(emptyList())
    val hiddenApps: StateFlow<List<Item>> = _hiddenApps
    fun openDetail(it: Item) { _detail.value = it }
    /** Nasconde un'app/sito da Statistiche. */
    fun hide(it: Item) { hiddenCache[it.pkg] = it; hiddenPkgs += it.pkg; persistHidden() }
    /** Ripristina (rimuove dai nascosti). */
    fun unhide(pkg: String) { hiddenPkgs -= pkg; persistHidden() }
    private fun persistHidden() {
        // If the current selection has a cached report, re-apply it so both the visible list and
        // the hidden list update. Without a report, only the hidden list is rebuilt.
        Config.setHiddenStats(getApplication(), hiddenPkgs)
        // Riapplica la selezione corrente per aggiornare lista visibili/nascosti.
        cache[keyOf(_periodApi.value, _customStart.value, _customEnd.value, _devIdx.value)]?.let { apply(it) }
            ?: run { _hiddenApps.value = hiddenList() }
    }
    /**
     * Hidden packages with no metadata yet from any report are left out of this list.
     */
    private fun hiddenList(): List<Item> =
        hiddenPkgs.mapNotNull { hiddenCache[it] }.sortedByDescending { it.ms }
    /** Riattiva la sync delle statistiche. */
    fun enableSync() = viewModelScope.launch {
        repo.savePref("usage_sync", true); _syncOn.value = true; refresh()
    }
    // Cache per chiave "<periodo>-<dev>": switch istantaneo tra i periodi.
    private val cache = HashMap<String, Report>()

    /**
     * Custom ranges get their own period string, e.g. "custom:<start>:<end>". Every other value,
     * including "custom" without a start, keeps the API name as is.
     */
    private fun pstr(api: String, start: String?, end: String?): String =
        if (api == "custom" && start != null) "custom:$start:$end" else api
    /** Chiave di cache = periodo-dispositivo. */
    private fun keyOf(api: String, start: String?, end: String?, d: Int): String =
        "${pstr(api, start, end)}-$d"

    /** Seleziona un periodo preset (o disattiva il personalizzato). */
    fun setPeriodPreset(api: String) {
        // Return only when this preset is already shown and no custom range is active; picking the
        // same preset again clears a custom range.
        if (api == _periodApi.value && _customStart.value == null) return
        _periodApi.value = api; _customStart.value = null; _customEnd.value = null
        cache[keyOf(api, null, null, _devIdx.value)]?.let { apply(it) }   // istantaneo
        refresh()
    }

    /** Intervallo personalizzato (date YYYY-MM-DD, inclusive). */
    fun setCustomRange(start: String, end: String) {
        // There is no equality check here, so re-selecting the same range always triggers a new
        // fetch.
        _periodApi.value = "custom"; _customStart.value = start; _customEnd.value = end
        cache[keyOf("custom", start, end, _devIdx.value)]?.let { apply(it) }
        refresh()
    }

    /** Applica un periodo dall'esterno (selettore AppBar): preset API oppure
     * il personalizzato se `api == "custom"` e le date sono fornite. */
    fun applyPeriod(api: String, start: String?, end: String?) {
        if (api == "custom" && start != null && end != null) setCustomRange(start, end)
        else setPeriodPreset(api)
    }

    /** Seleziona il dispositivo (0 = totale, n = device n-1). */
    fun setDevice(i: Int) {
        if (i == _devIdx.value) return
        _devIdx.value = i
        cache[keyOf(_periodApi.value, _customStart.value, _customEnd.value, i)]?.let { apply(it) }
        refresh()
    }

    /** Tipo di classifica: 0 ore, 1 aperture, 2 notifiche. */
    fun setKind(i: Int) { _kind.value = i }

    /** Ricarica il periodo/dispositivo correnti. Mostra lo spinner
     * solo al primo giro (cache vuota): dopo, aggiorna in background senza flash. */
    fun refresh() = viewModelScope.launch {
        val api = _periodApi.value; val s = _customStart.value; val e = _customEnd.value; val d = _devIdx.value
        // The spinner appears only when this period-device key has no cached report; otherwise the
        // cached data stays on screen while the request runs.
        if (cache[keyOf(api, s, e, d)] == null) _loading.value = true
        // Mostra/aggiorna SOLO se l'utente sta ancora guardando lo stesso periodo
        // e dispositivo; altrimenti il report resta solo in cache.
        val r = fetchInto(api, s, e, d)
        // Drop the result if the user has meanwhile moved to another period, start or end date or device;
        // the report still stays in the cache, so a slow response cannot overwrite a newer
        // selection.
        if (r != null && _periodApi.value == api && _customStart.value == s && _customEnd.value == e && _devIdx.value == d) apply(r)
        _loading.value = false
    }

    /** Scarica il report per (api,start,end,dev); mette in cache; ritorna null se
     * non disponibile. Aggiorna `_offline`. */
    private suspend fun fetchInto(api: String, start: String?, end: String?, d: Int): Report? {
        // Index d points to `devices[d-1]`. If the device list does not yet hold that index, no
        // device filter is sent.
        val h = if (d == 0) null else _devices.value.getOrNull(d - 1)?.hash
        val path = if (api == "custom" && start != null)
            "/usage/report?start=$start&end=$end" else "/usage/report?period=$api"
        val body = repo.fetch(path + (if (h == null) "" else "&device=$h"))
        // A null body means the fetch failed, so the offline banner is shown. An unparsable body
        // returns null too, but leaves `_offline` cleared.
        if (body == null) { _offline.value = true; return null }
        _offline.value = false
        val r = parse(body) ?: return null
        val pk = pstr(api, start, end)
        cache["$pk-$d"] = r
        // Salva il report (solo l'aggregato totale) sul dispositivo → alla
        // prossima apertura si vede subito, prima del refresh.
        if (d == 0) repo.cacheLocal("usage_cache_$pk", body)
        return r
    }

    // Set fisso di pacchetti di sistema / launcher sempre nascosti dalle Statistiche,
    // più il launcher HOME del dispositivo corrente.
    private val sysPkgs: Set<String> by lazy {
        // Computed once per ViewModel. The HOME lookup below adds the device's current launcher;
        // if the lookup fails, only the fixed list is used.
        val base = mutableSetOf(
            "com.android.systemui", "android",
            // Launcher noti
            "com.miui.home", "com.mi.android.globallauncher",
            "com.android.launcher", "com.android.launcher3",
            "com.google.android.apps.nexuslauncher",
            "com.sec.android.app.launcher", "com.huawei.android.launcher",
            "com.oppo.launcher", "com.oneplus.launcher",
            "com.bbk.launcher2", "com.microsoft.launcher",
            "com.teslacoilsw.launcher",
        )
        // Aggiungi anche qualsiasi altro pacchetto registrato come HOME del
        // sistema sul device corrente (rileva launcher non in lista).
        try {
            val pm = getApplication<Application>().packageManager
            val homeIntent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
            val homePkg = pm.resolveActivity(homeIntent, 0)?.activityInfo?.packageName
            if (homePkg != null) base += homePkg
        } catch (_: Throwable) { }
        base
    }
    private val launchableCache = HashMap<String, Boolean>()
    private fun isHiddenSys(pkg: String): Boolean {
        // Sites are never treated as system packages.
        if (pkg.startsWith("site:")) return false
        // Esclusione esplicita: sempre nascosti dalle Statistiche.
        if (pkg in sysPkgs) return true
        // Altri pacchetti: se non sono lanciabili (niente launch intent) sono
        // nascosti; in caso di errore del PackageManager restano visibili.
        return launchableCache.getOrPut(pkg) {
            try {
                val pm = getApplication<Application>().packageManager
                pm.getPackageInfo(pkg, 0)
                pm.getLaunchIntentForPackage(pkg) != null
            } catch (_: Throwable) { true }
        }.not()
    }

    /** Precarica TUTTI i periodi preset in background (dopo il primo), così
     * il passaggio tra Giorno/Settimana/Mese/3 mesi è istantaneo. */
    // After sysPkgs and launchableCache: a saved report is applied at once, and apply reads them.
    init {
        viewModelScope.launch {
            // 1) Mostra subito l'ULTIMO report salvato per questo periodo (se c'è)
            //    così non si vede uno spinner a ogni riapertura. Poi lo aggiornerà
            //    refresh() quando arriva la rete.
            val pk = pstr(_periodApi.value, _customStart.value, _customEnd.value)
            // This runs before any network call, while `devIdx` is still 0, so the saved report is
            // filed under the total key "<period>-0".
            repo.configValue("usage_cache_$pk")
                ?.let { body ->
                    parse(body)?.let { r ->
                        cache["$pk-0"] = r
                        apply(r); _loading.value = false
                    }
                }
            // Sync counts as enabled only when the stored value is exactly "true"; a missing value
            // turns it off.
            _syncOn.value = repo.configValue("usage_sync") == "true"
            // `refresh()` launches its own coroutine and is not awaited. The preload below runs
            // alongside it, fetching one preset at a time, always for device 0.
            refresh()
            // 2) Solo ORA precarica gli ALTRI periodi, uno alla volta.
            presets.forEach { if (it != _periodApi.value) fetchInto(it, null, null, 0) }
        }
    }

    private fun apply(r: Report) {
        _totalMs.value = r.total; _opens.value = r.opens; _notifs.value = r.notifs
        _hourly.value = r.hourly
        _hourlyOpens.value = r.hourlyOpens; _hourlyNotif.value = r.hourlyNotif
        // Conserva i metadati delle app nascoste (per mostrarle in Impostazioni).
        r.items.forEach { if (it.pkg in hiddenPkgs) hiddenCache[it.pkg] = it }
        // Le app nascoste e quelle di sistema/launcher senza launch intent
        // non compaiono in Statistiche (vedi `isHiddenSys`).
        _items.value = r.items.filter { it.pkg !in hiddenPkgs && !isHiddenSys(it.pkg) }
        _hiddenApps.value = hiddenList()
        // The device list is replaced only from the total view and only when it is non-empty, so
        // the device pills do not shrink when a single-device report lists fewer devices.
        if (_devIdx.value == 0 && r.devices.isNotEmpty()) _devices.value = r.devices
        _insights.value = r.insights
        _orePerDev.value = r.orePerDev
        _giorni.value = r.giorni
    }

    private fun parseInsights(i: JSONObject?): Insights? {
        if (i == null) return null
        val avg = i.optJSONObject("avg") ?: return null
        val avgPct = i.optJSONObject("avg_pct")
        val perDevice = i.optJSONArray("per_device")?.let { a ->
            (0 until a.length()).map { k ->
                val d = a.getJSONObject(k)
                InsDev(d.optString("name"), d.optString("platform"), d.optInt("share"), d.optString("device_id_hash"))
            }
        } ?: emptyList()
        val peak = i.optJSONObject("peak_window")
        // Returns null when the key is absent or JSON null; `optInt` alone would turn both into 0.
        fun pctOf(key: String): Int? =
            if (avgPct != null && !avgPct.isNull(key)) avgPct.optInt(key) else null
        // Primo elemento della lista di trend: (label, pct, (media precedente, media attuale)).
        fun trend(key: String): Triple<String, Int, Pair<Long, Long>>? {
            // Only the first entry of the trend array is used; an empty or missing array gives
            // null.
            val t = i.optJSONArray(key)?.optJSONObject(0) ?: return null
            return Triple(t.optString("label"), t.optInt("pct"), t.optLong("prev_avg_ms") to t.optLong("avg_ms"))
        }
        val avgMs = avg.optLong("ms")
        val avgOpens = avg.optInt("opens")
        val pctMs = pctOf("ms")
        val pctOpens = pctOf("opens")
        val peakFrom = peak?.optInt("from")
        val peakTo = peak?.optInt("to")
        // Unlike `from`/`to`, a missing share defaults to 0.
        val peakShare = peak?.optInt("share") ?: 0
        val rising = trend("rising")
        val falling = trend("falling")
        // `isNull` is also true for a missing key, so an absent hour becomes null rather than 0.
        val firstHour = if (i.isNull("first_hour")) null else i.optInt("first_hour")
        val lastHour = if (i.isNull("last_hour")) null else i.optInt("last_hour")
        val nightHours = if (i.has("night_hours") && !i.isNull("night_hours")) i.optInt("night_hours") else null
        val topNotif = i.optJSONObject("top_notif_app")?.let { it.optString("label") to it.optInt("share") }
        val heavyDays = i.optJSONArray("heavy_days")?.let { a ->
            (0 until a.length()).map { a.optString(it) }
        } ?: emptyList()
        return Insights(avgMs, avgOpens, pctMs, pctOpens, perDevice, peakFrom, peakTo, peakShare, rising, falling,
            firstHour, lastHour, nightHours, topNotif, heavyDays)
    }

    private fun parse(body: String): Report? = try {
        val o = JSONObject(body)
        // Array orario: 24 zeri se assente.
        fun hrs(key: String): List<Int> {
            // Without the array this gives 24 zeros. When the array is present, its own length is
            // kept and not padded to 24.
            val a = o.optJSONArray(key) ?: return List(24) { 0 }
            return (0 until a.length()).map { a.optInt(it, 0) }
        }
        val hourly = hrs("hourly_ms")
        val hourlyOpens = hrs("hourly_opens")
        val hourlyNotif = hrs("hourly_notif")
        val devs = o.optJSONArray("devices")?.let { a ->
            (0 until a.length()).map { k ->
                val d = a.getJSONObject(k)
                Dev(d.optString("device_id_hash"), d.optString("name"), d.optString("platform"))
            }
        } ?: emptyList()
        val all = ArrayList<Item>()
        o.optJSONArray("apps")?.let { arr ->
            for (k in 0 until arr.length()) {
                val a = arr.getJSONObject(k)
                val pkg = a.optString("package_id")
                val isSite = pkg.startsWith("site:")
                // The label is the text after the last colon: "site:x:host" gives label "host".
                val label = if (isSite) pkg.substringAfterLast(":")
                    else a.optString("name").ifBlank { a.optString("label").ifBlank { pkg } }
                val h = a.optJSONObject("hourly")
                // Array orario dell'app: vuoto se assente.
                fun harr(key: String): List<Int> {
                    // Missing per-app hourly arrays stay empty; `metric` reads them with
                    // `getOrNull`, so short arrays yield 0.
                    val x = h?.optJSONArray(key) ?: return emptyList()
                    return (0 until x.length()).map { x.optInt(it, 0) }
                }
                val days = a.optJSONObject("days")?.let { dj ->
                    dj.keys().asSequence().associateWith { day ->
                        dj.optJSONArray(day)?.let { x -> LongArray(3) { x.optLong(it, 0L) } } ?: LongArray(3)
                    }
                } ?: emptyMap()
                all.add(Item(label, pkg, a.optLong("foreground_ms", 0L), a.optInt("opens", 0),
                    a.optInt("notifications", 0), a.optString("icon"), isSite,
                    harr("ms"), harr("opens"), harr("notif"), days))
            }
        }
        val sorted = all.sortedByDescending { it.ms }
        // Prime 30 app, poi tutti i siti.
        val list = sorted.filter { !it.isSite }.take(30) + sorted.filter { it.isSite }
        val total = o.optLong("total_ms", 0L)
        val totOpens = o.optInt("total_opens", 0)
        val totNotifs = o.optInt("total_notifications", 0)
        val ins = parseInsights(o.optJSONObject("insights"))
        val ore = o.optJSONObject("hourly_by_device")?.let { hb ->
            hb.keys().asSequence().associateWith { key ->
                val dj = hb.getJSONObject(key)
                listOf("ms", "opens", "notif").map { m ->
                    dj.optJSONArray(m)?.let { x -> (0 until 24).map { x.optInt(it, 0) } } ?: List(24) { 0 }
                }
            }
        } ?: emptyMap()
        val giorni = o.optJSONArray("per_day")?.let { pd ->
            (0 until pd.length()).map { k ->
                val g = pd.getJSONObject(k)
                val perDev = g.optJSONObject("by_device")?.let { b ->
                    b.keys().asSequence().associateWith { b.optLong(it) }
                } ?: emptyMap()
                GiornoUso(g.optString("day"), g.optLong("ms"), g.optInt("opens"), g.optInt("notifications"), perDev)
            }.sortedBy { it.day }
        } ?: emptyList()
        Report(total, totOpens, totNotifs, hourly, hourlyOpens, hourlyNotif, list, devs, ins, ore, giorni)
    } catch (e: Exception) {
        null
    }

    data class Dev(val hash: String, val name: String, val platform: String = "")
    /** Insights calcolati dal backend: i campi nullable (`pctMs`,
     * `peakFrom`,…) preservano l'assenza di dati del backend (`null`)
     * invece di tradurla a 0. */
    data class Insights(
        val avgMs: Long, val avgOpens: Int,
        val pctMs: Int?, val pctOpens: Int?,
        val perDevice: List<InsDev>,
        val peakFrom: Int?, val peakTo: Int?, val peakShare: Int,
        val rising: Triple<String, Int, Pair<Long, Long>>?, val falling: Triple<String, Int, Pair<Long, Long>>?,
        val firstHour: Int?, val lastHour: Int?,
        val nightHours: Int? = null,
        val topNotif: Pair<String, Int>? = null, // app con più notifiche e sua quota
        val heavyDays: List<String> = emptyList(), // YYYY-MM-DD
    )
    data class InsDev(val name: String, val platform: String, val share: Int, val hash: String)
    private data class Report(
        val total: Long, val opens: Int, val notifs: Int,
        val hourly: List<Int>, val hourlyOpens: List<Int>, val hourlyNotif: List<Int>,
        val items: List<Item>, val devices: List<Dev>,
        val insights: Insights? = null,
        /** Ore (3×24, ms/aperture/notif) per singolo dispositivo. */
        val orePerDev: Map<String, List<List<Int>>> = emptyMap(),
        /** Ripartizione di ogni giorno per dispositivo. */
        val giorni: List<GiornoUso> = emptyList(),
    )
    /** Item: app (`pkg`) o sito (`pkg = "site:host"`, `isSite = true`).
     * `hMs/hOpens/hNotif` sono i valori orari per app. */
    data class Item(
        val label: String, val pkg: String, val ms: Long, val opens: Int, val notifs: Int,
        val icon: String, val isSite: Boolean = false,
        val hMs: List<Int> = emptyList(),
        val hOpens: List<Int> = emptyList(),
        val hNotif: List<Int> = emptyList(),
        /** Ripartizione per giorno: `YYYY-MM-DD → [ms, opens, notif]`. */
        val giorni: Map<String, LongArray> = emptyMap(),
    ) {
        /** Metrica al singolo giorno (0 ms · 1 apr · 2 no). 0 se il giorno non ha dati. */
        fun metricGiorno(sort: Int, day: String): Long {
            val a = giorni[day] ?: return 0L
            // Out-of-range sort values are clamped, so 5 reads notifications and -1 reads ms.
            return a.getOrNull(sort.coerceIn(0, 2)) ?: 0L
        }
        /**
         * For "site:x:host" this gives "x". With no second colon, the whole remainder is returned.
         */
        val browser: String get() = if (isSite) pkg.removePrefix("site:").substringBefore(":") else ""
        /** Metrica (0 ms · 1 apr · 2 no) all'ora `h`, o totale se `h < 0`. */
        fun metric(sort: Int, h: Int): Long =
            if (h < 0) when (sort) { 1 -> opens.toLong(); 2 -> notifs.toLong(); else -> ms }
            else when (sort) {
                1 -> hOpens.getOrNull(h) ?: 0
                2 -> hNotif.getOrNull(h) ?: 0
                else -> hMs.getOrNull(h) ?: 0
            }.toLong()
    }
}
