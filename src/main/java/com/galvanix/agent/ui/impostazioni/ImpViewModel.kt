/*
 * Backs a settings screen by exposing the repository's conditions list, the guardian name and
 * link, a commitment status text and a busy flag as StateFlows. On creation it first shows the
 * cached guardian name and the computed commitment text, then lets the server's /guardian answer
 * override the name. createGuardian and deleteGuardian raise busy around their network call and
 * write the resulting name to the local "guardian_name" cache so the next start sees it.
 */
package com.galvanix.agent.ui.impostazioni

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.ConditionEntity
import com.galvanix.agent.data.LocalStore
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

class ImpViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = BlockerRepository.get(app)
    /**
     * Starts as an empty list and keeps the upstream collection alive for 5 s after the last
     * subscriber leaves, so a quick resubscribe does not restart it.
     */
    val conditions: StateFlow<List<ConditionEntity>> = repo.conditions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _guardian = MutableStateFlow<String?>(null)
    val guardian: StateFlow<String?> = _guardian

    private val _guardianLink = MutableStateFlow<String?>(null)
    val guardianLink: StateFlow<String?> = _guardianLink

    private val _impegno = MutableStateFlow<String?>(null)
    val impegno: StateFlow<String?> = _impegno

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    init {
        viewModelScope.launch {
            // A blank cached name, as written by deleteGuardian, is treated as no guardian and
            // leaves the flow null.
            repo.configValue("guardian_name")?.let { if (!it.isBlank()) _guardian.value = it }
            _impegno.value = computeImpegno()
            // A null fetch result keeps the cached name, but any body replaces it, even with null.
            repo.fetch("/guardian")?.let { applyGuardian(it) }
        }
    }

    fun createGuardian(name: String, canUnlock: Boolean = true, canApprove: Boolean = true): Job =
        viewModelScope.launch {
            _busy.value = true
            val body = JSONObject().put("name", name)
                .put("can_unlock", canUnlock).put("can_approve_changes", canApprove)
            val res = repo.postForBody("/guardian", body.toString())
            if (res != null) {
                try {
                    val j = JSONObject(res)
                    // A missing or blank name falls back to "impostato", and that same text is
                    // cached.
                    _guardian.value = j.optString("name").ifBlank { "impostato" }
                    repo.cacheLocal("guardian_name", _guardian.value.orEmpty())
                    // Il link per il guardiano è costruito sull'API (Config.httpBase).
                    j.optString("token").takeIf { it.isNotBlank() }
                        ?.let { _guardianLink.value = "${Config.httpBase}/g/$it" }
                } catch (_: Exception) { /* ignore */ }
            }
            // Reached whether the post returned null, parsed or failed to parse.
            _busy.value = false
        }

    fun deleteGuardian(): Job =
        viewModelScope.launch {
            _busy.value = true
            // Cleared only when repo.delete reports success (or queues the delete while offline).
            if (repo.delete("/guardian")) {
                _guardian.value = null; _guardianLink.value = null
                repo.cacheLocal("guardian_name", "")
            }
            _busy.value = false
        }

    /**
     * Only the name flow and cache are touched here, and the link flow is filled only by
     * createGuardian.
     */
    private suspend fun applyGuardian(body: String) {
        try {
            val j = JSONObject(body)
            // A guardian counts as set if either a non-null name or link_token is present, and an
            // unnamed one shows "impostato". With neither, null is stored and cached as an empty
            // string.
            val name = if (!j.isNull("name") || j.has("link_token"))
                (if (j.isNull("name")) "" else j.optString("name")).ifBlank { "impostato" } else null
            // For example, {"name": null, "link_token": "t"} yields "impostato", while {} yields
            // null and caches "".
            _guardian.value = name
            repo.cacheLocal("guardian_name", name.orEmpty())
        } catch (_: Exception) { /* ignore */ }
    }

    /**
     * Called once from init, so a text built from a future end time stays shown after that time
     * passes until the view model is recreated.
     */
    private suspend fun computeImpegno(): String? {
        if (repo.configValue("permanent_mode") != "1") return null
        if (repo.configValue("impegno_broken_at") != null) return null
        val end = LocalStore.parseIso(repo.configValue("impegno_ends_at"))
        // If the end is missing or unparseable, the text has no end. If the end is already past,
        // the result is null.
        return if (end != null && System.currentTimeMillis() < end) {
            tr("iv.inCorsoFino", SimpleDateFormat("d MMM, HH:mm", Locale(I18n.lang)).format(Date(end)))
        } else if (end == null) tr("iv.inCorso") else null
    }
}
