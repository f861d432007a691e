/*
 * Exposes the goals tab state as StateFlows. Repository conditions are filtered and merged with
 * the active session that refresh parses, producing Goal rows. completion uses the live socket
 * value once LiveState.rev is positive and otherwise averages the goal percentages. refresh pulls
 * conditions, stores the active session, seeds the LiveState metrics only while rev is 0, then
 * loads /impegno into imp. Each action posts or deletes through the repository and then reloads,
 * so the UI only sees changes after that reload.
 */
package com.galvanix.agent.ui.obiettivi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel del tab Obiettivi. Legge le condizioni (lista + active_session +
 * flag + % aggregata) e /impegno; start/cancel sessione via POST.
 */
class ObiettiviTabViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = BlockerRepository.get(app)

    /**
     * One row per condition; sessionActive, sessionPhase and endsAt are filled only for the
     * condition named by the active session.
     */
    data class Goal(
        val id: String,
        val label: String,
        val type: String,
        val current: Double,
        val threshold: Double,
        val durationMin: Int,
        val pauseMin: Int,
        val rewardMin: Int,
        val active: Boolean,
        val sessionActive: Boolean,
        val sessionPhase: String,
        val endsAt: String?,
    ) {
        val unit: String get() = unitFor(type)
        // Integer progress clamped to 0..100, and a zero or negative threshold counts as 100; e.g.
        // current 3, threshold 4 gives 75, current 6 gives 150 clamped to 100.
        val pct: Int get() = if (threshold <= 0) 100
            else ((current / threshold) * 100).coerceIn(0.0, 100.0).toInt()
        // Compares raw values, so threshold 0 with current 0 is already done; toggleGoal relies on
        // this flag to choose the value it posts.
        val done: Boolean get() = current >= threshold
    }

    /**
     * Hours arrive as doubles and are truncated to Int when built in refresh.
     */
    data class Imp(
        val active: Boolean,
        val hoursDone: Int,
        val hoursTotal: Int,
        val broken: Boolean,
        val brokenReason: String,
    )

    // Etichetta e unita' per tipo di condizione.
    companion object {
        fun labelFor(type: String): String = ObCategories.label(type)
        fun unitFor(type: String): String = ObCategories.unit(type)
    }

    /**
     * The default instance means no active session.
     */
    private data class SessionInfo(
        val condId: String? = null, val phase: String = "", val ends: String? = null,
    )
    private val _session = MutableStateFlow(SessionInfo())
    // Condizioni dal repo combinate con la sessione attiva.
    val goals: StateFlow<List<Goal>> = combine(repo.conditions(), _session) { conds, sess ->
        conds
            .filter { !it.deleted && it.type != "focus" }
            .map { c ->
                val sa = sess.condId == c.id
                // Deleted and "focus" conditions are dropped before mapping; a blank label falls
                // back to the category label for the type.
                Goal(c.id,
                    c.label.ifBlank { labelFor(c.type) }, c.type, c.currentValue, c.threshold,
                    c.durationMinutes, c.pauseMinutes, c.unlockRewardMinutes,
                    c.isActive, sa, if (sa) sess.phase else "", if (sa) sess.ends else null)
            }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** completamento% — sorgente viva (WS) vs fallback derivato. */
    val completion: StateFlow<Int> = combine(
        goals, LiveState.weightedCompletion, LiveState.rev
    ) { gs, live, rev ->
        if (rev > 0) live.toInt() else avgCompletion(gs)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val met: StateFlow<Boolean> = LiveState.conditionsMet
    val objectivesBlock: StateFlow<Boolean> = LiveState.objectivesBlock

    private val _imp = MutableStateFlow<Imp?>(null)
    val imp: StateFlow<Imp?> = _imp

    /** Messaggio per l'utente (esito avvio sessione). */
    private val _msg = MutableStateFlow<String?>(null)
    val msg: StateFlow<String?> = _msg

    /** App condizionabili + siti filtro. */
    val condApps: StateFlow<List<AppEntity>> = repo.apps()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val condSites: StateFlow<List<SiteEntity>> = repo.sites()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Tutte le app installate. */
    val installed: StateFlow<List<InstalledAppEntity>> = repo.installedApps()

    init {
        // Ricarica le condizioni a ogni revisione WS, poi un primo refresh.
        viewModelScope.launch {
            // The starting rev of 0 is ignored here, so the first load comes from the refresh call
            // below.
            LiveState.rev.collect { if (it > 0) repo.pullConditions() }
        }
        refresh()
    }

    fun refresh() = viewModelScope.launch {
        // 1) Condizioni via repo; l'active_session va estratta dal JSON
        //    grezzo se presente.
        repo.pullConditions()?.let { json ->
            try {
                val o = JSONObject(json)
                val asObj = o.optJSONObject("active_session")
                // A missing active_session resets to the empty SessionInfo, which clears
                // sessionActive on every goal.
                _session.value = if (asObj != null) SessionInfo(
                    asObj.optString("condition_id").ifBlank { null },
                    asObj.optString("phase"),
                    asObj.optString("ends_at").ifBlank { null },
                ) else SessionInfo()
                // Senza revisione WS, le metriche vengono seminate dal JSON.
                if (LiveState.rev.value == 0) {
                    // Missing or any value other than exactly "false" keeps the block on.
                    LiveState.objectivesBlock.value =
                        repo.configValue("objectives_block") != "false"
                    // goals_met takes precedence, and conditions_met is read only when goals_met
                    // is absent.
                    LiveState.conditionsMet.value = o.optBoolean("goals_met", o.optBoolean("conditions_met", false))
                    LiveState.weightedCompletion.value = o.optDouble("weighted_completion", 0.0)
                    LiveState.unlockThreshold.value = o.optDouble("unlock_threshold", 80.0)
                }
            } catch (_: Exception) {}
        }
        // 2) Impegno via endpoint proprio.
        repo.fetch("/impegno")?.let { json ->
            try {
                val o = JSONObject(json)
                val hasContract = o.optBoolean("active", false)
                // With org.json, optString on a JSON null yields the text "null", so the separate
                // isNull check is needed to treat a null broken_at as not broken.
                val broken = !o.optString("broken_at").isNullOrBlank() && !o.isNull("broken_at")
                // imp stays null when there is neither an active contract nor a break, and broken
                // is reported only while the contract is inactive. A parse failure keeps the
                // previous value.
                _imp.value = if (hasContract || broken) Imp(
                    o.optBoolean("active", false),
                    o.optDouble("hours_done", 0.0).toInt(),
                    o.optDouble("hours_total", 0.0).toInt(),
                    broken && !o.optBoolean("active", false),
                    o.optString("broken_reason"),
                ) else null
            } catch (_: Exception) {}
        }
    }

    fun startSession(id: String) = viewModelScope.launch {
        val ok = repo.post("/conditions/$id/start", "{}")
        // The message is set on both outcomes, but a reload happens only on success.
        _msg.value = if (ok) tr("ob.sessioneAvviata") else tr("ob.avvioFallito")
        if (ok) refresh()
    }

    fun cancelSession(id: String) = viewModelScope.launch {
        // The post result is ignored, so a reload runs even if the cancel failed.
        repo.post("/conditions/$id/cancel", "{}")
        refresh()
    }

    /** Segna l'obiettivo fatto (valore = soglia) o lo riapre (valore 0). */
    fun toggleGoal(id: String) = viewModelScope.launch {
        // An id not present in the current goals snapshot returns without posting.
        val g = goals.value.firstOrNull { it.id == id } ?: return@launch
        // A done goal is reopened by posting 0.0; otherwise the threshold is posted, e.g.
        // threshold 5 posts 5.0.
        repo.post("/conditions/$id/external", JSONObject().put("value", if (g.done) 0.0 else g.threshold).toString())
        refresh()
    }

    fun deleteGoal(id: String) = viewModelScope.launch {
        repo.delete("/conditions/$id")
        refresh()
    }

    /**
     * Integer division truncates; e.g. goals at 50 and 75 give 62.
     */
    private fun avgCompletion(gs: List<Goal>): Int =
        if (gs.isEmpty()) 0 else gs.sumOf { it.pct } / gs.size
}
