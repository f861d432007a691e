package com.galvanix.agent

import android.os.SystemClock
import java.time.Instant
import java.time.LocalTime
import java.util.concurrent.ConcurrentHashMap

/** Stato condiviso tra i servizi dell'agente. */
object BlockState {
    @Volatile var serverEpochMs: Long = 0L      // server.time (epoch ms)
    @Volatile var anchorElapsed: Long = 0L      // SystemClock.elapsedRealtime() a server.time
    @Volatile var wsConnected: Boolean = false

    fun authNowMs(): Long? {
        if (serverEpochMs == 0L) return null
        val el = elapsed()
        if (el < anchorElapsed) return null // ancora non più valida: orario non fidato
        return serverEpochMs + (el - anchorElapsed)
    }

    /** Data locale autenticata — null se l'orario non è mai stato sincronizzato. */
    fun authDay(): String? = authNowMs()?.let {
        val zdt = Instant.ofEpochMilli(it).atZone(AgentClock.zone)
        "%04d-%02d-%02d".format(zdt.year, zdt.monthValue, zdt.dayOfMonth)
    }

    /** Data locale secondo l'orologio del telefono. */
    fun localDay(): String {
        val zdt = Instant.now().atZone(AgentClock.zone)
        return "%04d-%02d-%02d".format(zdt.year, zdt.monthValue, zdt.dayOfMonth)
    }

    @Volatile var deviceActive: Boolean = true
    @Volatile var blockEndsAtMs: Long = 0L          // epoch ms dalla WS; 0 = fine blocco sconosciuta
    @Volatile var blockEndsAtElapsed: Long = 0L     // elapsedRealtime quando finisce il blocco a tempo

    @Volatile var behaviourActive: Boolean = false
    @Volatile var behaviourAction: String? = null
    @Volatile var behaviourMessage: String = ""
    @Volatile var behaviourProfileId: String? = null
    @Volatile var tokensLeft: Int = 0
    @Volatile var tokenMinutes: Int = 5
    @Volatile var askIntent: Boolean = false
    @Volatile var defenseEnabled: Boolean = false

    @Volatile var conditionsMet: Boolean = true
    @Volatile var goalsMet: Boolean = true
    @Volatile var objectivesBlock: Boolean = true
    @Volatile var conditionsDay: String = ""                         // giorno a cui si riferiscono conditionsMet/goalsMet
    @Volatile var weightedCompletion: Double = 0.0
    @Volatile var unlockThreshold: Double = 80.0
    @Volatile var statsApps: Boolean = true
    @Volatile var statsBrowsing: Boolean = true
    @Volatile var syncUsage: Boolean = false
    @Volatile var notifyUsage: Boolean = true
    @Volatile var quietFromMin: Int = -1     // -1 = off
    @Volatile var quietToMin: Int = -1

    @Volatile var whitelist: Set<String> = emptySet()
    @Volatile var blacklistPermanent: Set<String> = emptySet()
    @Volatile var blacklistConditional: Set<String> = emptySet()
    @Volatile var appLimits: Map<String, Int> = emptyMap()           // pkg -> minuti/giorno
    @Volatile var appSchedule: Map<String, IntArray> = emptyMap()    // pkg -> [startMin, endMin, DOW bitmask bit0=lun]
    @Volatile var appDays: Map<String, Int> = emptyMap()             // pkg -> bitmask giorni attivi (bit0=lun, 127=ogni giorno); assente = sempre
    @Volatile var appLaunchLimits: Map<String, Int> = emptyMap()     // pkg -> aperture/giorno consentite; assente = illimitate
    val launchCounts: MutableMap<String, Int> = ConcurrentHashMap() // pkg -> aperture del giorno (resettato a cambio data)
    @Volatile var launchDay: String = ""                             // data di riferimento di launchCounts
    /** pkg -> tentativi di apertura bloccati. Stessa scadenza di launchCounts. */
    val blockAttempts: MutableMap<String, Int> = ConcurrentHashMap()
    @Volatile var appAttritoSec: Map<String, Int> = emptyMap()       // pkg -> attrito per-app in secondi
    /** App le cui notifiche vengono silenziate quando il blocco è attivo (shouldSilence). */
    @Volatile var appSilence: Set<String> = emptySet()
    @Volatile var shortsBlock: Set<String> = emptySet()
    /** true: silenzia le notifiche di ogni app bloccata, non solo di quelle in appSilence. */
    @Volatile var silenceInBlocks: Boolean = false
    @Volatile var statsIncognito: Boolean = false

    @Volatile var sitesPermanent: Set<String> = emptySet()
    @Volatile var sitesConditional: Set<String> = emptySet()
    @Volatile var keywordsPermanent: Set<String> = emptySet()
    @Volatile var keywordsConditional: Set<String> = emptySet()
    @Volatile var profiles: Map<String, ProfileSets> = emptyMap()
    /** Profili con fascia oraria, in ordine: (IntArray[start, end, dow-bitmask bit0=lun], profileId).
     Usati solo quando la WS è assente. */
    @Volatile var profileTimeRanges: List<Pair<IntArray, String>> = emptyList()
    @Volatile var blocklistDomains: Set<String> = emptySet()
    @Volatile var usageToday: Map<String, Long> = emptyMap()         // pkg -> ms di uso oggi
    @Volatile var usageSnapshotElapsed: Long = 0L                    // elapsedRealtime dello snapshot usageToday
    @Volatile var foregroundPkg: String = ""
    @Volatile var foregroundSinceElapsed: Long = 0L
    /** Fasce orarie ricorrenti: ogni elemento [start, end, dow-bitmask bit0=lun] (start/end in minuti). */
    @Volatile var timeRangeBlocks: List<IntArray> = emptyList()
    /** Blocchi a intervallo ricorrenti: [ogniMin, durataMin, startMin (-1 = dall'inizio del giorno), endMin, dow-bitmask]. */
    @Volatile var intervalBlocks: List<IntArray> = emptyList()
    @Volatile var listsVersion: String? = null
    @Volatile var onChange: (() -> Unit)? = null

    data class ProfileSets(val apps: Set<String>, val sites: Set<String>, val keywords: Set<String>)

    /** Profilo applicabile adesso, distinguendo "nessun profilo" da "profilo richiesto ma senza set noti". */
    sealed class ProfileState {
        data class Active(val sets: ProfileSets) : ProfileState()
        object None : ProfileState()                      // nessun profilo in fascia
        object Unknown : ProfileState() {}                // id di profilo senza set conosciuti
    }

    /** Profilo attivo dalle fasce locali (profileTimeRanges), il primo che corrisponde. null = nessun profilo nella fascia. */
    private fun activeLocalProfileId(): String? {
        if (profileTimeRanges.isEmpty()) return null
        val now = authNowMs() ?: return null // orario non fidato: nessun profilo locale
        val zdt = Instant.ofEpochMilli(now).atZone(AgentClock.zone)
        val cur = zdt.hour * 60 + zdt.minute
        val dow = zdt.dayOfWeek.value - 1
        return profileTimeRanges.firstOrNull { windowActive(it.first, cur, dow) }?.second
    }

    fun activeProfile(): ProfileState {
        if (!deviceActive || tokenActive) return ProfileState.None
        val timerExpired = blockEndsAtElapsed > 0 && elapsed() >= blockEndsAtElapsed + EXPIRY_GRACE_MS
        val behaviourProfile =
            when {
                behaviourActive && behaviourAction == "block_profile" && !timerExpired -> behaviourProfileId
                // senza WS decidono le fasce locali
                !wsConnected -> activeLocalProfileId()
                else -> null
            }
        return if (!behaviourProfile.isNullOrEmpty()) {
            val s = profiles[behaviourProfile]
            if (s != null) ProfileState.Active(s) else ProfileState.Unknown
        } else ProfileState.None
    }
    /** ProfileSets del profilo attivo adesso (null se None/Unknown). */
    private fun profileSets(): ProfileSets? = (activeProfile() as? ProfileState.Active)?.sets
    /** Matcha l'host esatto o per suffisso di dominio, così una voce copre i sottodomini. */
    fun inBlocklist(h: String): Boolean {
        val d = blocklistDomains
        if (d.isEmpty() || h.isEmpty()) return false
        var cur = h
        while (true) {
            if (cur in d) return true
            val i = cur.indexOf('.')
            if (i < 0 || cur.indexOf('.', i + 1) < 0) return false // resta almeno stem.tld
            cur = cur.substring(i + 1)
        }
    }

    fun isDomainBlocked(host: String): Boolean {
        if (!deviceActive) return false
        val h = host.lowercase().trimEnd('.')
        if (inBlocklist(h.removePrefix("www."))) return true
        val unlocked = goalsReached || tokenActive // liste condizionali aperte con obiettivi raggiunti o gettone
        val p = profileSets()
        val sites = sitesPermanent + (p?.sites.orEmpty()) + if (unlocked) emptySet() else sitesConditional
        if (sites.any { h == it || h.endsWith(".$it") }) return true
        val keywords = keywordsPermanent + (p?.keywords.orEmpty()) + if (unlocked) emptySet() else keywordsConditional
        return keywords.any { h.contains(it) }
    }

    /** Come isDomainBlocked, ma le keyword si cercano nell'intera URL. */
    fun isUrlBlocked(host: String, url: String): Boolean {
        if (!deviceActive) return false
        val h = host.lowercase().trimEnd('.')
        val u = url.lowercase()
        if (inBlocklist(h.removePrefix("www."))) return true
        val unlocked = goalsReached || tokenActive // liste condizionali aperte con obiettivi raggiunti o gettone
        val p = profileSets()
        val sites = sitesPermanent + (p?.sites.orEmpty()) + if (unlocked) emptySet() else sitesConditional
        if (h.isNotEmpty() && sites.any { h == it || h.endsWith(".$it") }) return true
        val keywords = keywordsPermanent + (p?.keywords.orEmpty()) + if (unlocked) emptySet() else keywordsConditional
        return keywords.any { it.isNotEmpty() && u.contains(it) }
    }

    /** Conta un'apertura per le app con tetto; al cambio di giorno azzera aperture e tentativi. */
    fun registerLaunch(pkg: String) {
        val d = authDay() ?: localDay()
        if (launchDay != d) { launchDay = d; launchCounts.clear(); blockAttempts.clear() }
        if (pkg in appLaunchLimits) launchCounts[pkg] = (launchCounts[pkg] ?: 0) + 1
    }

    /** Conta un tentativo di apertura bloccato; azzerato insieme a launchCounts in registerLaunch. */
    fun registerBlockAttempt(pkg: String) {
        blockAttempts[pkg] = (blockAttempts[pkg] ?: 0) + 1
    }

    fun launchLimitExceeded(pkg: String): Boolean {
        val max = appLaunchLimits[pkg] ?: return false
        if (max <= 0) return false
        return (launchCounts[pkg] ?: 0) >= max
    }

    /** true se le notifiche del pkg vanno silenziate adesso: toggle globale o per-app, e app bloccata. */
    fun shouldSilence(pkg: String): Boolean = (silenceInBlocks || pkg in appSilence) && shouldBlock(pkg)

    /** Con objectivesBlock spento gli obiettivi non bloccano. */
    val conditionsOk: Boolean get() {
        if (!objectivesBlock) return true
        return gateOk(conditionsMet)
    }

    val goalsReached: Boolean get() = gateOk(goalsMet)

    private fun gateOk(met: Boolean): Boolean {
        if (unlockThreshold <= 0.0) return true       // soglia 0: gate disattivato
        if (!met) return false
        val day = authDay() ?: return true            // mai sincronizzato: nessuna data da confrontare
        if (conditionsDay.isEmpty()) return true
        if (day == conditionsDay) return true
        // goal di un altro giorno: valgono solo senza WS, con la WS viva si attendono quelli nuovi
        return !wsConnected
    }
    @Volatile var elapsed: () -> Long = { SystemClock.elapsedRealtime() }

    fun usedMsToday(pkg: String): Long {
        var used = usageToday[pkg] ?: 0L
        // aggiunge il tempo in primo piano non ancora compreso nello snapshot
        if (pkg == foregroundPkg && foregroundSinceElapsed > 0 && usageSnapshotElapsed > 0) {
            val since = maxOf(foregroundSinceElapsed, usageSnapshotElapsed)
            val live = elapsed() - since
            if (live > 0) used += live
        }
        return used
    }

    fun limitExceeded(pkg: String): Boolean {
        val limitMin = appLimits[pkg] ?: return false
        return limitMin > 0 && usedMsToday(pkg) >= limitMin * 60_000L
    }

    fun shouldBlock(pkg: String): Boolean {
        if (!deviceActive) return false
        // comando WS a tempo scaduto (oltre la tolleranza)
        val timerExpired = blockEndsAtElapsed > 0 && elapsed() >= blockEndsAtElapsed + EXPIRY_GRACE_MS
        // con un gettone attivo restano solo la blacklist permanente e gli orari per-app
        if (tokenActive) return pkg in blacklistPermanent || appScheduleActive(pkg)
        if (limitExceeded(pkg)) return true
        if (launchLimitExceeded(pkg)) return true
        if (appScheduleActive(pkg)) return true
        val attivoAdesso = activeProfile()
        // profilo richiesto ma sconosciuto: passa solo la whitelist
        if (attivoAdesso is ProfileState.Unknown) return pkg !in whitelist
        if (pkg in whitelist) return false
        if (attivoAdesso is ProfileState.Active && pkg in attivoAdesso.sets.apps) return true
        if (pkg in blacklistPermanent && dayActiveNow(pkg)) return true
        val wsBlockAll = behaviourActive && behaviourAction == "block_all" && !timerExpired
        val blockAll = if (wsConnected) {
            wsBlockAll
        } else {
            localBlockAll() || wsBlockAll  // senza WS valgono anche fasce e intervalli locali
        }
        if (blockAll) return true
        if (behaviourActive && behaviourAction == "unlock_conditional") return false
        if (pkg in blacklistConditional && dayActiveNow(pkg) && !goalsReached) return true
        return !conditionsOk
    }

    /** Blocco dovuto a una regola per-app: il pkg è bloccato ma un pacchetto neutro non lo sarebbe. */
    fun perAppSoftBlock(pkg: String): Boolean = shouldBlock(pkg) && !shouldBlock(NEUTRAL_PKG)

    fun dayActiveNow(pkg: String): Boolean {
        val mask = appDays[pkg] ?: return true
        val zdt = (authNowMs()?.let { Instant.ofEpochMilli(it) } ?: Instant.now()).atZone(AgentClock.zone)
        return (mask and (1 shl (zdt.dayOfWeek.value - 1))) != 0
    }

    /** "HH:mm" → minuti dalla mezzanotte; valori errati → -1. */
    fun hhmmToMin(s: String): Int {
        val p = s.split(":")
        if (p.size != 2) return -1
        val h = p[0].toIntOrNull() ?: return -1
        val m = p[1].toIntOrNull() ?: return -1
        return if (h in 0..23 && m in 0..59) h * 60 + m else -1
    }

    fun appScheduleActive(pkg: String): Boolean {
        val w = appSchedule[pkg] ?: return false
        val now = authNowMs() ?: return false
        val zdt = Instant.ofEpochMilli(now).atZone(AgentClock.zone)
        val cur = zdt.hour * 60 + zdt.minute
        val s = w[0]; val e = w[1]
        val mask = if (w.size > 2) w[2] else ALL_DAYS
        fun onDay(dow: Int) = (mask shr ((dow + 7) % 7)) and 1 == 1
        val dow = zdt.dayOfWeek.value - 1   // DayOfWeek.MONDAY.getValue() == 1 → 0=Mon
        return if (s < e) onDay(dow) && cur in s until e
               else (cur >= s && onDay(dow)) || (cur < e && onDay((dow + 6) % 7))  // attraversa la mezzanotte
    }

    val tokenActive: Boolean
        get() = behaviourActive && behaviourAction == "token" &&
            (blockEndsAtElapsed <= 0 || elapsed() < blockEndsAtElapsed + EXPIRY_GRACE_MS)

    private fun windowActive(w: IntArray, cur: Int, dow: Int): Boolean {
        val start = w[0]; val end = w[1]
        val mask = if (w.size > 2) w[2] else ALL_DAYS
        val onDay = (mask shr dow) and 1 == 1
        val prevOnDay = (mask shr ((dow + 6) % 7)) and 1 == 1
        // se end <= start la fascia attraversa la mezzanotte ed è iniziata il giorno prima
        return if (start < end) onDay && start <= cur && cur < end
               else (onDay && cur >= start) || (prevOnDay && cur < end)
    }

    /** Fascia oraria locale attiva adesso, null se nessuna. */
    private fun activeLocalWindow(): IntArray? {
        if (timeRangeBlocks.isEmpty()) return null
        val now = authNowMs() ?: return null // orario non fidato: nessun blocco a tempo
        val zdt = Instant.ofEpochMilli(now).atZone(AgentClock.zone)
        val cur = zdt.hour * 60 + zdt.minute
        val dow = zdt.dayOfWeek.value - 1
        return timeRangeBlocks.firstOrNull { windowActive(it, cur, dow) }
    }

    /** Intervallo locale attivo adesso come [ogniMin, durataMin, secondiResidui], null se nessuno. */
    private fun activeLocalInterval(): IntArray? {
        if (intervalBlocks.isEmpty()) return null
        val now = authNowMs() ?: return null
        val zdt = Instant.ofEpochMilli(now).atZone(AgentClock.zone)
        val secs = zdt.hour * 3600 + zdt.minute * 60 + zdt.second
        val dow = zdt.dayOfWeek.value - 1
        for (b in intervalBlocks) {
            val rem = intervalRemaining(b, secs, dow) ?: continue
            return intArrayOf(b[0], b[1], rem)
        }
        return null
    }

    /** Secondi residui del blocco a intervallo in corso, null se in questo momento non si è in un blocco. */
    fun intervalRemaining(b: IntArray, secsOfDay: Int, dow: Int): Int? {
        val every = b[0]; val dur = b[1]
        if (every <= 0 || dur <= 0) return null
        val start = b.getOrElse(2) { -1 }
        if (start < 0) {
            // senza inizio: ciclo allineato alla mezzanotte, ogni giorno
            val pos = secsOfDay % (every * 60)
            val durSec = dur * 60
            return if (pos < durSec) durSec - pos else null
        }
        val end = b.getOrElse(3) { -1 }
        val mask = b.getOrElse(4) { ALL_DAYS }
        if ((mask shr dow) and 1 == 0) return null
        val startSec = start * 60
        val sinceStart = secsOfDay - startSec
        if (sinceStart < 0) return null
        val n = sinceStart / (every * 60)
        if (n >= 1) {
            val offset = n * every * 60
            if (startSec + offset < end * 60) {
                val pos = sinceStart - offset
                val durSec = dur * 60
                if (pos < durSec) return durSec - pos
            }
        }
        return null
    }

    private fun localBlockAll(): Boolean = activeLocalWindow() != null || activeLocalInterval() != null

    private fun hhmm(min: Int): String = "%02d:%02d".format(min / 60 % 24, min % 60)

    /** Fine del blocco in epoch ms per l'overlay; 0 = sconosciuta. */
    fun blockEndsAtForOverlay(): Long {
        if (wsConnected) return blockEndsAtMs
        activeLocalWindow()?.let { w ->
            authNowMs()?.let { now ->
                val zdt = Instant.ofEpochMilli(now).atZone(AgentClock.zone)
                val cur = zdt.hour * 60 + zdt.minute
                val remMin = ((w[1] - cur) % 1440 + 1440) % 1440
                val endMinute = if (remMin == 0) 1440 else remMin
                return System.currentTimeMillis() + endMinute * 60_000L - zdt.second * 1000L - zdt.nano / 1_000_000L
            }
        }
        activeLocalInterval()?.let { return System.currentTimeMillis() + it[2] * 1000L }
        if (blockEndsAtElapsed > 0) {
            val rem = blockEndsAtElapsed - elapsed()
            if (rem > 0) return System.currentTimeMillis() + rem
        }
        return 0L
    }

    fun reason(): String {
        if (limitExceeded(foregroundPkg)) {
            val m = appLimits[foregroundPkg] ?: 0
            return "Limite giornaliero raggiunto ($m min)"
        }
        if (launchLimitExceeded(foregroundPkg)) {
            val max = appLaunchLimits[foregroundPkg] ?: 0
            return "Aperture di oggi finite ($max)"
        }
        if (appScheduleActive(foregroundPkg)) {
            val w = appSchedule[foregroundPkg]!!
            return "Blocco orario ${hhmm(w[0])}–${hhmm(w[1])}"
        }
        if (wsConnected && behaviourActive && behaviourAction == "block_all")
            return behaviourMessage.ifEmpty { "Blocco attivo" }
        activeLocalWindow()?.let { w -> return "Fascia oraria ${hhmm(w[0])}–${hhmm(w[1])}" }
        activeLocalInterval()?.let { it -> return "${it[0]} min" }
        if (behaviourActive && behaviourAction == "block_all") return behaviourMessage.ifEmpty { "Blocco attivo" }
        if (conditionsOk && (foregroundPkg !in blacklistConditional || goalsReached)) return if (!wsConnected) "Blocco attivo (offline)" else "Bloccato"
        return "Obiettivi non completati (${weightedCompletion.toInt()}% / ${unlockThreshold.toInt()}%)"
    }

    fun inQuietHours(): Boolean {
        if (quietFromMin < 0 || quietToMin < 0 || quietFromMin == quietToMin) return false
        val now = LocalTime.now()
        val cur = now.hour * 60 + now.minute
        return if (quietFromMin < quietToMin) cur in quietFromMin until quietToMin
               else cur >= quietFromMin || cur < quietToMin  // attraversa mezzanotte
    }

    const val ALL_DAYS = 127

    /** Tolleranza oltre la fine di un comando a tempo prima di considerarlo scaduto. */
    const val EXPIRY_GRACE_MS = 30_000L

    /** Pacchetto fittizio senza regole proprie, usato da perAppSoftBlock come confronto. */
    private const val NEUTRAL_PKG = "__blocker_neutral__"

}
