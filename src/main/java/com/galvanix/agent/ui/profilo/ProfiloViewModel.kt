/*
 * Feeds the profile screen with flows, first from the local config and then from several remote
 * endpoints fetched one after another, where each parsed response overwrites the matching flow.
 * Each endpoint is parsed in its own try block, so a malformed response leaves earlier values in
 * place. Account email, guardian name and device count are written back to the local cache for the
 * next refresh. Objectives block and unlock threshold live in the shared LiveState, and refresh
 * runs once from init.
 */
package com.galvanix.agent.ui.profilo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.LocalStore
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.DeviceColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** ViewModel della schermata Profilo: dati dalla config locale e da LiveState, refresh best-effort. */
class ProfiloViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = BlockerRepository.get(app)

    /**
     * One element of the /devices array; active defaults to true when is_active is absent.
     */
    data class PDev(val name: String, val platform: String, val active: Boolean, val hash: String)

    val email = MutableStateFlow<String?>(null)
    val impegno = MutableStateFlow("Nessuno")
    val objectivesBlock: StateFlow<Boolean> = LiveState.objectivesBlock
    /**
     * The LiveState double is truncated to Int (79.9 becomes 79), and 80 is shown until the first
     * value arrives.
     */
    val threshold = LiveState.unlockThreshold.map { it.toInt() }.stateIn(viewModelScope,
        SharingStarted.WhileSubscribed(5_000), 80)
    val tokens = MutableStateFlow(3)
    val guardian = MutableStateFlow<String?>(null)
    val deviceCount = MutableStateFlow(0)
    val devices = MutableStateFlow<List<PDev>>(emptyList())

    // Dettagli piattaforma — best-effort.
    val streak = MutableStateFlow(0)
    val scudi = MutableStateFlow(0)
    val obMese = MutableStateFlow(0)
    val deltaOre = MutableStateFlow<Int?>(null)   // vs sett. prec.: negativo = meno schermo
    val tokensLeft = MutableStateFlow<Int?>(null)
    // Numero di app nella whitelist.
    val whitelistCount = repo.appsForListCount("whitelist")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    init { refresh() }

    /**
     * Local config is read before any fetch, so the screen fills from cache even if every request
     * fails.
     */
    fun refresh() = viewModelScope.launch {
        repo.configValue("account_email")?.let { email.value = it }
        impegno.value = impegnoText() ?: tr("pf.nessuno")
        // Fallback dalla config locale solo se LiveState non è ancora stato caricato (rev==0).
        if (LiveState.rev.value == 0) {
            // Any stored value other than exactly "false", including a missing one, turns the
            // block on.
            LiveState.objectivesBlock.value = repo.configValue("objectives_block") != "false"
            repo.configValue("unlock_threshold")?.toDoubleOrNull()?.let { LiveState.unlockThreshold.value = it }
        }
        // Falls back to 3 when the key is missing or not an integer.
        tokens.value = repo.configValue("tokens_per_day")?.toIntOrNull() ?: 3
        // A blank cached name becomes null, which matches the empty string cached below when there
        // is no guardian.
        repo.configValue("guardian_name")?.let { guardian.value = it.ifBlank { null } }
        repo.configValue("device_count")?.toIntOrNull()?.let { deviceCount.value = it }

        repo.fetch("/accounts/me")?.let { js ->
            try { JSONObject(js).optString("email").takeIf(String::isNotBlank)
                ?.let { email.value = it; repo.cacheLocal("account_email", it) } } catch (_: Exception) {}
        }
        repo.fetch("/guardian")?.let { js ->
            try {
                val g = JSONObject(js)
                // The guardian counts as present if the response has either a non-null name or a
                // link token. A blank or null name shows the generic "set" text.
                val has = !g.isNull("name") || g.has("link_token")
                // With a null name but a link_token, the generic text is shown; with neither, n is
                // null and the guardian is cleared.
                val n = has.takeIf { it }?.let { (if (g.isNull("name")) "" else g.optString("name")).ifBlank { tr("pf.impostato") } }
                guardian.value = n
                repo.cacheLocal("guardian_name", n.orEmpty())   // cache anche "nessuno"
            } catch (_: Exception) {} }
        repo.fetch("/devices")?.let { js ->
            try {
                // The count is stored before the elements are parsed, and the inner try keeps it
                // even if an element is malformed.
                val arr = JSONArray(js); deviceCount.value = arr.length()
                repo.cacheLocal("device_count", arr.length().toString())
                try { // best-effort: layout dispositivi diverso NON deve silenziare email/guardian/count sopra
                devices.value = (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    PDev(o.optString("name"), o.optString("platform"), o.optBoolean("is_active", true),
                        o.optString("device_id_hash"))
                }
                // Registra hash e piattaforma dei dispositivi per i loro colori.
                DeviceColors.register(devices.value.map { it.hash to it.platform })
                } catch (_: Exception) {}
            } catch (_: Exception) {} }
        // Falls back to the top-level object when there is no "objectives" child.
        repo.fetch("/conditions/report?period=month")?.let { js ->
            try { val o = JSONObject(js); obMese.value = (o.optJSONObject("objectives") ?: o).optInt("total_sessions", 0) }
            catch (_: Exception) {} }
        repo.fetch("/analytics/streak?days=1")?.let { js ->
            try { JSONObject(js).let { streak.value = it.optInt("serie", 0); scudi.value = it.optInt("scudi", 0) } }
            catch (_: Exception) {} }
        repo.fetch("/analytics/report?period=month")?.let { js ->
            try {
                val day = JSONObject(js).optJSONObject("score")?.optJSONArray("per_day")
                // At least 14 daily entries are needed; with 30 entries, cur sums indices 23 to 29
                // and pre sums 16 to 22.
                if (day != null && day.length() >= 14) {
                    fun wk(from: Int) = (from until minOf(from + 7, day.length()))
                        .sumOf { day.getJSONObject(it).optLong("distracting_ms") }
                    val cur = wk(day.length() - 7); val pre = wk(day.length() - 14)
                    // The millisecond difference is divided by 60000 and truncated toward zero:
                    // cur 300000 and pre 420000 give -2. With pre at zero, the previous value is
                    // kept.
                    if (pre > 0) deltaOre.value = ((cur - pre) / 60000).toInt()
                }
            } catch (_: Exception) {} }
        repo.fetch("/tokens")?.let { js ->
            try { tokensLeft.value = JSONObject(js).optInt("left") } catch (_: Exception) {} }
    }

    // Testo stato impegno permanente (null = niente impegno attivo).
    private suspend fun impegnoText(): String? {
        // Null when permanent mode is not "1" or a break time is recorded, so a broken commitment
        // hides even if its end date is still ahead.
        if (repo.configValue("permanent_mode") != "1") return null
        if (repo.configValue("impegno_broken_at") != null) return null
        // If no end time can be parsed, the commitment counts as ongoing with no date shown.
        val ends = LocalStore.parseIso(repo.configValue("impegno_ends_at"))
        return if (ends != null) {
            // The end time is compared in epoch milliseconds; once it is reached, the commitment
            // counts as over.
            if (System.currentTimeMillis() >= ends) null
            else tr("pf.finoAl", SimpleDateFormat("d MMM", Locale(I18n.lang)).format(Date(ends)))
        } else tr("pf.inCorso")
    }
}
