package com.galvanix.agent.ui.utilizzo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel unico della vista “Rapporto”. Fonte dati principale:
 * /analytics/report; se non disponibile, ripiego su /conditions/report
 * popolando lo stesso ViewModel, senza punteggio (score resta null).
 *
 * Non mantiene nessun periodo per conto proprio: il periodo è passato
 * qui come argomenti a [applyPeriod].
 */
class RapportoViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The repository is held for the whole ViewModel life and used for both report endpoints.
     */
    private val repo = BlockerRepository.get(app)

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading
    private val _offline = MutableStateFlow(false)
    val offline: StateFlow<Boolean> = _offline

    // Streak, totali e categorie del periodo scelto.
    private val _streak = MutableStateFlow(0)
    val streak: StateFlow<Int> = _streak
    private val _totalSessions = MutableStateFlow(0)
    val totalSessions: StateFlow<Int> = _totalSessions
    private val _totalMinutes = MutableStateFlow(0)
    val totalMinutes: StateFlow<Int> = _totalMinutes
    private val _cats = MutableStateFlow<List<CatStat>>(emptyList())
    val cats: StateFlow<List<CatStat>> = _cats

    // Sessioni e minuti per giorno del periodo.
    private val _days = MutableStateFlow<List<DayStat>>(emptyList())
    val days: StateFlow<List<DayStat>> = _days

    // Punteggio del periodo (o di oggi, se c'è una sola colonna) + trend.
    data class Score(
        // nullable: un valore assente nella risposta resta null.
        val value: Int?, val objectives: Int?, val distraction: Int?,
        val pickups: Int?, val trendPct: Int?, val isToday: Boolean,
        val relative: Boolean = false, val baseDays: Int = 0,
        // null se il backend non lo manda o è vuoto.
        val finoAlle: String? = null,
        // Scostamento % di distrazione/sblocchi di oggi ("delta_pct").
        val deltaDistr: Int? = null, val deltaPk: Int? = null
    )
    private val _score = MutableStateFlow<Score?>(null)
    val score: StateFlow<Score?> = _score
    // Punteggio per giorno del periodo.
    data class DayScore(
        val day: String,
        val score: Int?,
        val obiettivi: Int? = null,
        val distrazione: Int? = null,
        val sblocchi: Int? = null,
        val deltaDistr: Int? = null,
        val deltaPk: Int? = null
    )
    private val _dayScores = MutableStateFlow<List<DayScore>>(emptyList())
    val dayScores: StateFlow<List<DayScore>> = _dayScores

    // Minuti distraenti nel periodo (usage.distracting_ms).
    private val _distractingMin = MutableStateFlow(0)
    val distractingMin: StateFlow<Int> = _distractingMin
    // Sblocchi del telefono: media al giorno nel periodo; null se nessuno.
    private val _pickupsAvg = MutableStateFlow<Double?>(null)
    val pickupsAvg: StateFlow<Double?> = _pickupsAvg

    // Motivi d'uscita: ogni motivo e quante volte nel periodo, dal più
    // frequente. Vuoto = nessuno nel periodo o dato non disponibile.
    data class Reason(val key: String, val count: Int)
    private val _reasons = MutableStateFlow<List<Reason>>(emptyList())
    val reasons: StateFlow<List<Reason>> = _reasons

    data class CatStat(val category: String, val label: String, val sessions: Int, val minutes: Int)
    data class DayStat(val day: String, val sessions: Int, val minutes: Int)

    private var api = "" // the period picked above
    private var startDate: String? = null
    private var endDate: String? = null
    private var generation = 0

    /** Applica il periodo scelto; ricarica solo se è cambiato. */
    fun applyPeriod(a: String, start: String?, end: String?) {
        // Same type and same dates is a no-op, so reloading an unchanged period needs a direct
        // call to refresh().
        if (a == api && start == startDate && end == endDate) return
        api = a; startDate = start; endDate = end
        refresh()
    }

    /**
     * The Job is returned so a caller can wait for the reload or cancel it.
     */
    fun refresh(): Job = viewModelScope.launch {
        val gen = ++generation
        _loading.value = true
        // A custom period without a start date is sent as period=custom; an empty type is sent as
        // period=day.
        val qs = if (api == "custom" && startDate != null) "start=$startDate&end=$endDate"
        else "period=${api.ifEmpty { "day" }}"
        // Prima /analytics/report; se non risponde, ripiego su /conditions/report.
        val new = repo.fetch("/analytics/report?$qs")
        val j0 = new ?: repo.fetch("/conditions/report?$qs")
        // A newer refresh started meanwhile: its result and loading state take precedence.
        if (gen != generation) return@launch
        // With neither endpoint answering, every list and total keeps its last value; only the
        // offline flag changes, and loading is cleared before returning.
        if (j0 == null) { _offline.value = true; _loading.value = false; return@launch }
        _offline.value = false
        try {
            val j = JSONObject(j0)
            // Le sezioni condivise stanno in "objectives" oppure al livello
            // principale della risposta: stesso parser per entrambe le forme.
            val o = j.optJSONObject("objectives") ?: j
            // On the fallback path the analytics fields are reset rather than kept, so a score
            // from the previous period never shows next to data from this one.
            parseAnalytics(if (new != null) j else null)   // score/reasons/pick-ups
            _totalSessions.value = o.optInt("total_sessions", 0)
            _totalMinutes.value = o.optInt("total_minutes", 0)
            _streak.value = o.optInt("streak", 0)
            // A missing array clears the list, so categories from an earlier period never stay on
            // screen.
            o.optJSONArray("categories")?.let { ca ->
                _cats.value = (0 until ca.length()).map { i ->
                    val x = ca.getJSONObject(i)
                    CatStat(x.optString("category"), x.optString("label"),
                        x.optInt("sessions", 0), x.optInt("minutes", 0))
                }
            } ?: run { _cats.value = emptyList() }
            o.optJSONArray("per_day")?.let { da ->
                _days.value = (0 until da.length()).map { i ->
                    val x = da.getJSONObject(i)
                    DayStat(x.optString("day"), x.optInt("sessions", 0), x.optInt("minutes", 0))
                }
            } ?: run { _days.value = emptyList() }
        } catch (e: Exception) { _offline.value = true }
        // Reached after a parse error too, so the loading state never stays stuck.
        _loading.value = false
    }

    /** Punteggio, distrazione, sblocchi e motivi da /analytics/report.
     *  r == null → tutto azzerato, niente numeri inventati. */
    private fun parseAnalytics(r: JSONObject?) {
        /** optInt da solo dà 0 per una chiave mancante: qui serve la
         *  distinzione fra "assente" e "0 reale". */
        fun JSONObject.intOrNull(key: String): Int? =
            if (has(key) && !isNull(key)) optInt(key) else null

        if (r == null) {
            _score.value = null; _dayScores.value = emptyList(); _reasons.value = emptyList()
            _pickupsAvg.value = null; _distractingMin.value = 0
            return
        }
        val s = r.optJSONObject("score")
        val per = s?.optJSONArray("per_day")
        // Una sola colonna giornaliera = punteggio di oggi, altrimenti la media.
        val isToday = (per?.length() ?: 0) == 1
        val today = s?.optJSONObject("today")
        val comp = today?.optJSONObject("components")
        _score.value = Score(
            value = if (isToday) today?.intOrNull("score") else s?.intOrNull("average"),
            objectives = comp?.intOrNull("objectives"),
            distraction = comp?.intOrNull("distraction"),
            pickups = comp?.intOrNull("pickups"),
            trendPct = s?.intOrNull("trend_pct"),
            isToday = isToday,
            relative = today?.optBoolean("relative") ?: false,
            baseDays = today?.optInt("base_days") ?: 0,
            finoAlle = today?.optString("fino_alle")?.takeIf { it.isNotEmpty() },
            deltaDistr = today?.optJSONObject("delta_pct")?.intOrNull("distraction"),
            deltaPk = today?.optJSONObject("delta_pct")?.intOrNull("pickups")
        )
        _dayScores.value = per?.let { da ->
            (0 until da.length()).map { i ->
                val x = da.getJSONObject(i)
                val c = x.optJSONObject("components")
                val d = x.optJSONObject("delta_pct")
                DayScore(x.optString("day"), x.intOrNull("score"),
                    c?.intOrNull("objectives"), c?.intOrNull("distraction"),
                    c?.intOrNull("pickups"),
                    d?.intOrNull("distraction"), d?.intOrNull("pickups"))
            }
        } ?: emptyList()
        // Integer division drops partial minutes, for example 150000 ms gives 2.
        _distractingMin.value = ((r.optJSONObject("usage")?.optLong("distracting_ms", 0L) ?: 0L) / 60000L).toInt()
        val pk = r.optJSONObject("pickups")
        // Without pick-ups, or with a total of 0, the average is null and not 0.0, so the view can
        // tell "none" from a real zero.
        _pickupsAvg.value = if (pk != null && pk.optInt("total", 0) > 0) pk.optDouble("avg_per_day") else null
        // Reasons with a count of 0 or a non-numeric value are dropped, and the rest are ordered
        // from most to least frequent.
        _reasons.value = r.optJSONObject("intents")?.optJSONObject("by_reason")?.let { br ->
            br.keys().asSequence().map { Reason(it, br.optInt(it, 0)) }
                .filter { it.count > 0 }.sortedByDescending { it.count }.toList()
        } ?: emptyList()
    }
}
