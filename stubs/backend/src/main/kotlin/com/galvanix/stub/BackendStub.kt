// A stand-in for the app's backend, which can't be had here. It is not that backend: it serves,
// over HTTPS with a certificate made on this machine at build time, every path the app calls,
// in the JSON shapes the app parses, from state kept in memory (lost when it stops), so that the
// app's code can run against it. Verification and reset codes are printed instead of mailed.
package com.galvanix.stub

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

fun main(args: Array<String>) {
    val stub = BackendStub(args.firstOrNull()?.toInt() ?: 8443).start()
    println("Backend stand-in on https://127.0.0.1:${stub.port} (set backend_host to 127.0.0.1:${stub.port})")
}

private class Fail(val status: Int, message: String, val code: String) : Exception(message)

private class Account(val email: String, var password: String) {
    val id = UUID.randomUUID().toString()
    var verified = false
    var code: String? = null
    val me = JSONObject().put("id", id).put("email", email)
    val config = JSONObject()
    val cols = HashMap<String, LinkedHashMap<String, JSONObject>>()
    var guardian: JSONObject? = null
    var impegno: JSONObject? = null
    var challenge: JSONObject? = null
    var active: JSONObject? = null
    val sessions = ArrayList<JSONObject>()   // goal sessions started: {day, condition_id, minutes, category}
    val usage = ArrayList<JSONObject>()      // usage rows {day, package_id, ms, opens, notifications}
    fun col(name: String) = cols.getOrPut(name) { LinkedHashMap() }
    // The server's ready-made site groups (the app names them in its group chips), off until set.
    init { listOf("adult", "social", "gambling", "streaming").forEach { col("blocklists")[it] = JSONObject().put("name", it).put("enabled", false).put("size", 0) } }
}

class BackendStub(port: Int) {
    private val accounts = HashMap<String, Account>()
    private val sessionTokens = HashMap<String, Account>()
    private val deviceTokens = HashMap<String, Pair<Account, String>>()
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        BackendStub::class.java.getResourceAsStream("/backend.p12").use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, out) = try {
            val raw = ex.requestBody.readBytes().decodeToString()
            val body = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            var method = ex.requestMethod
            val seg = ex.requestURI.path.split('/').filter { it.isNotEmpty() }.toMutableList()
            // The ":upsert" / ":delete" spellings some screens use for POST and DELETE.
            seg.lastOrNull()?.takeIf { ':' in it }?.let {
                seg[seg.size - 1] = it.substringBefore(':')
                method = if (it.endsWith(":delete")) "DELETE" else "POST"
            }
            synchronized(this) { route(method, seg, query, body, ex.requestHeaders) }
        } catch (f: Fail) {
            f.status to JSONObject().put("detail", JSONObject().put("message", f.message).put("code", f.code))
        } catch (e: org.json.JSONException) {
            422 to JSONObject().put("detail", JSONObject().put("message", "Invalid JSON").put("code", "invalid_json"))
        } catch (e: RuntimeException) {
            500 to JSONObject().put("detail", JSONObject().put("message", "Stand-in error: $e").put("code", "server_error"))
        }
        val bytes = out?.toString()?.toByteArray()
        ex.responseHeaders.add("Content-Type", if (out is String) "text/html; charset=utf-8" else "application/json")
        ex.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun route(m: String, s: List<String>, q: Map<String, String>, b: JSONObject, h: Headers): Pair<Int, Any?> {
        val p = s.joinToString("/")
        when {
            m == "GET" && p == "health" -> return 200 to JSONObject().put("status", "ok")
            m == "GET" && p == "accounts/auth-config" -> return 200 to JSONObject()
                .put("email_enabled", true).put("google_enabled", false).put("google_web_client_id", "")
            m == "POST" && p == "accounts/register" -> {
                val email = b.optString("email").trim().lowercase()
                if ('@' !in email) throw Fail(422, "Enter a valid email address", "invalid_email")
                if (email in accounts) throw Fail(409, "An account with this email already exists", "email_taken")
                val a = Account(email, checkPassword(b.optString("password")))
                accounts[email] = a
                sendCode(a)
                return 201 to signedIn(a)
            }
            m == "POST" && p == "accounts/login" -> {
                val a = accounts[b.optString("email").trim().lowercase()]
                if (a == null || a.password != b.optString("password")) throw Fail(401, "Wrong email or password", "invalid_credentials")
                return 200 to signedIn(a)
            }
            m == "POST" && p == "accounts/google" -> throw Fail(400, "Google sign-in is not available on this server", "google_disabled")
            m == "POST" && p == "accounts/password/forgot" -> {
                accounts[b.optString("email").trim().lowercase()]?.let { sendCode(it) }
                return 200 to JSONObject().put("message", "If the address has an account, a code was sent to it")
            }
            m == "POST" && p == "accounts/password/reset" -> {
                val a = accounts[b.optString("email").trim().lowercase()]
                if (a == null || a.code == null || a.code != b.optString("code")) throw Fail(400, "Wrong or expired code", "invalid_code")
                a.password = checkPassword(b.optString("new_password")); a.code = null; a.verified = true
                return 200 to signedIn(a)
            }
            m == "GET" && s.firstOrNull() == "favicon" -> throw Fail(404, "No icon for this domain", "not_found")
            m == "GET" && (p in PAGES || s.firstOrNull() == "g") ->
                return 200 to "<!doctype html><title>Backend stand-in</title><p>/$p: a page of the real backend, not served by this stand-in.</p>"
        }
        val a = sessionTokens[h.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: deviceTokens[h.getFirst("X-API-Token")]?.takeIf { (acc, dev) -> dev in acc.col("devices") }?.first
            ?: throw Fail(401, "Not signed in", "unauthorized")
        return when (s.firstOrNull()) {
            "accounts" -> account(a, m, p, b)
            "enroll" -> enroll(a, b)
            "updates" -> throw Fail(404, "No update published", "not_found")
            "config" -> {
                when {
                    m == "GET" -> {}
                    p == "config/prefs" -> merge(a.config, b.optJSONObject("prefs") ?: JSONObject())
                    else -> merge(a.config, b)
                }
                200 to a.config
            }
            "tokens" -> {
                if (m != "GET") merge(a.config, b)
                val perDay = a.config.optInt("tokens_per_day", 3)
                200 to JSONObject().put("tokens_per_day", perDay).put("token_minutes", a.config.optInt("token_minutes", 15)).put("left", perDay)
            }
            "guardian" -> when (m) {
                "GET" -> 200 to (a.guardian ?: JSONObject())
                "DELETE" -> { a.guardian = null; 204 to null }
                else -> {
                    val token = UUID.randomUUID().toString()
                    a.guardian = merge(JSONObject(), b).put("link_token", token)
                    201 to JSONObject(a.guardian.toString()).put("token", token)
                }
            }
            "impegno" -> impegno(a, p, b, h)
            "analytics" -> 200 to if (p == "analytics/streak") streak(a, q) else JSONObject()
                .put("score", JSONObject().put("per_day", JSONArray()))
                .put("usage", JSONObject().put("distracting_ms", a.usage.sumOf { it.optLong("ms") }))
                .put("pickups", JSONObject().put("total", a.usage.sumOf { it.optInt("opens") }))
                .put("objectives", objectives(a, q))
            "usage" -> usage(a, m, p, q)
            "conditions" -> when {
                p == "conditions/report" -> 200 to JSONObject().put("objectives", objectives(a, q))
                p == "conditions/focus" -> {
                    startSession(a, "focus", b.optInt("minutes", 25), "focus").put("profile_id", b.opt("profile_id"))
                    201 to a.active
                }
                m == "GET" && s.size == 1 -> 200 to conditions(a)
                else -> collection(a, m, s, q, b)
            }
            "devices" -> if (p == "devices/installed-apps") 200 to JSONArray(a.col("installed-apps").values)
                else collection(a, m, s, q, b)
            "apps", "sites", "behaviours", "profiles", "blocklists" -> collection(a, m, s, q, b)
            else -> throw Fail(404, "Not found", "not_found")
        }
    }

    private fun signedIn(a: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        sessionTokens[token] = a
        return JSONObject().put("session_token", token).put("email", a.email).put("verified", a.verified)
    }

    private fun checkPassword(pw: String) =
        pw.takeIf { it.length >= 8 } ?: throw Fail(422, "The password needs at least 8 characters", "weak_password")

    private fun sendCode(a: Account) {
        a.code = (100000..999999).random().toString()
        println("Backend stand-in: code for ${a.email} is ${a.code}")
    }

    private fun account(a: Account, m: String, p: String, b: JSONObject): Pair<Int, Any?> = when ("$m $p") {
        "GET accounts/me" -> 200 to a.me.put("verified", a.verified)
        "DELETE accounts/me" -> {
            if (a.password != b.optString("password")) throw Fail(400, "Wrong password", "wrong_password")
            if (b.optString("confirm") != "ELIMINA") throw Fail(400, "Type ELIMINA to confirm", "confirm_required")
            accounts.remove(a.email)
            sessionTokens.values.removeAll { it === a }
            deviceTokens.values.removeAll { it.first === a }
            204 to null
        }
        "PATCH accounts/me/timezone" -> {
            val tz = b.optString("timezone")
            if (runCatching { ZoneId.of(tz) }.isFailure) throw Fail(422, "Unknown time zone", "invalid_timezone")
            200 to a.me.put("timezone", tz)
        }
        "POST accounts/verify" -> {
            if (a.code == null || a.code != b.optString("code")) throw Fail(400, "Wrong or expired code", "invalid_code")
            a.verified = true; a.code = null
            200 to a.me.put("verified", true)
        }
        "POST accounts/verify/resend" -> { sendCode(a); 200 to JSONObject().put("message", "Code sent") }
        "POST accounts/change-password" -> {
            if (a.password != b.optString("old_password")) throw Fail(400, "Wrong password", "wrong_password")
            a.password = checkPassword(b.optString("new_password"))
            200 to JSONObject().put("message", "Password changed")
        }
        else -> throw Fail(404, "Not found", "not_found")
    }

    private fun enroll(a: Account, b: JSONObject): Pair<Int, Any?> {
        val devices = a.col("devices")
        val hash = b.optString("device_id_hash")
        val dev = devices.values.firstOrNull { hash.isNotEmpty() && it.optString("device_id_hash") == hash }
            ?: JSONObject().put("id", UUID.randomUUID().toString()).put("is_active", true).put("removal_pending", false)
        merge(dev, b).put("online", true)
        devices[dev.getString("id")] = dev
        val token = UUID.randomUUID().toString()
        deviceTokens[token] = a to dev.getString("id")
        return 201 to JSONObject().put("device_token", token).put("device_id", dev.getString("id"))
    }

    /** Generic list/create/read/update/delete by id, plus the per-item actions the app sends. */
    private fun collection(a: Account, m: String, s: List<String>, q: Map<String, String>, b: JSONObject): Pair<Int, Any?> {
        val col = a.col(s[0])
        if (s.size == 1) return when (m) {
            "GET" -> 200 to if (s[0] == "apps" || s[0] == "sites") byListType(col.values) else JSONArray(col.values)
            "POST" -> {
                val id = b.optString(if (s[0] == "blocklists") "name" else "id").ifEmpty { UUID.randomUUID().toString() }
                val item = col.getOrPut(id) { JSONObject().put("id", id).put("is_active", true).put("created_at", now()) }
                201 to merge(item, b)
            }
            else -> throw Fail(405, "Method not allowed", "method_not_allowed")
        }
        val item = col[s[1]] ?: if (s[0] == "blocklists" && m != "GET" && m != "DELETE")
            JSONObject().put("name", s[1]).put("enabled", true).also { col[s[1]] = it }
            else throw Fail(404, "Not found", "not_found")
        if (s.size == 2) return when (m) {
            "GET" -> 200 to item
            "DELETE" -> { col.remove(s[1]); 204 to null }
            else -> 200 to merge(item, b)
        }
        when (s[2]) {
            "move" -> item.put("list_type", q["list_type"] ?: throw Fail(422, "list_type is missing", "invalid_list_type"))
            "rules" -> item.put("config", b).put("enabled", true)
            "stop", "deactivate" -> item.put("is_active", false)
            "reactivate" -> item.put("is_active", true)
            "toggle" -> item.put("is_active", !item.optBoolean("is_active", true))
            "request-removal" -> item.put("removal_pending", !b.optBoolean("cancel"))
            "update-now" -> item.put("update_requested", now())
            "external" -> item.put("current_value", b.optDouble("value", 0.0))
            "start" -> startSession(a, s[1], item.optInt("duration_minutes", 30), item.optString("type"))
            "cancel" -> if (a.active?.optString("condition_id") == s[1]) { a.sessions.removeAt(a.sessions.size - 1); a.active = null }
            "limit", "settings", "rename" -> merge(item, b)
            else -> throw Fail(404, "Not found", "not_found")
        }
        return 200 to item
    }

    private fun byListType(items: Collection<JSONObject>) = JSONObject().also { g ->
        items.forEach { (g.optJSONArray(it.optString("list_type")) ?: JSONArray().also { a -> g.put(it.optString("list_type"), a) }).put(it) }
    }

    private fun conditions(a: Account): JSONObject {
        val active = a.col("conditions").values.filter { it.optBoolean("is_active", true) }
        val weights = active.sumOf { it.optDouble("weight", 1.0) }
        val done = active.sumOf { it.optDouble("weight", 1.0) * minOf(1.0, it.optDouble("current_value", 0.0) / it.optDouble("threshold", 1.0).coerceAtLeast(1e-9)) }
        val completion = if (weights > 0) 100 * done / weights else 0.0
        val threshold = a.config.optDouble("unlock_threshold", 80.0)
        a.active?.takeIf { Instant.parse(it.getString("ends_at")).isBefore(Instant.now()) }?.let { a.active = null }
        return JSONObject().put("conditions", JSONArray(a.col("conditions").values)).put("active_session", a.active ?: JSONObject.NULL)
            .put("weighted_completion", completion).put("unlock_threshold", threshold).put("goals_met", completion >= threshold)
    }

    private fun startSession(a: Account, conditionId: String, minutes: Int, category: String): JSONObject {
        a.sessions += JSONObject().put("day", LocalDate.now().toString()).put("condition_id", conditionId)
            .put("minutes", minutes).put("category", category)
        return JSONObject().put("condition_id", conditionId).put("phase", "focus")
            .put("ends_at", now(minutes * 60L)).also { a.active = it }
    }

    /** A report's days: start..end, or the last week, month (the default) or year. */
    private fun inPeriod(day: String, q: Map<String, String>): Boolean =
        day >= (q["start"] ?: LocalDate.now().minusDays(when (q["period"]) { "week" -> 6L; "year" -> 364L; else -> 29L }).toString())
            && day <= (q["end"] ?: day)

    private fun objectives(a: Account, q: Map<String, String>): JSONObject {
        val rows = a.sessions.filter { inPeriod(it.getString("day"), q) }
        fun group(key: String, name: String) = JSONArray(rows.groupBy { it.optString(key) }.map { (k, v) ->
            JSONObject().put(name, k).put("sessions", v.size).put("minutes", v.sumOf { it.optInt("minutes") })
        })
        return JSONObject().put("total_sessions", rows.size).put("total_minutes", rows.sumOf { it.optInt("minutes") })
            .put("streak", streak(a, emptyMap()).optInt("serie")).put("per_day", group("day", "day"))
            .put("categories", group("category", "category"))
    }

    private fun streak(a: Account, q: Map<String, String>): JSONObject {
        val done = a.sessions.map { it.getString("day") }.toSet()
        val today = LocalDate.now()
        val days = (q["days"]?.toLongOrNull() ?: 30L).coerceAtLeast(1)
        val giorni = JSONArray()
        var run = 0; var record = 0
        for (i in days - 1 downTo 0) {
            val d = today.minusDays(i).toString()
            run = if (d in done) run + 1 else if (i == 0L) run else 0
            record = maxOf(record, run)
            giorni.put(JSONObject().put("day", d).put("oggi", i == 0L).put("obiettivi", d in done).put("pct", if (d in done) 100 else 0)
                .put("stato", if (d in done) "completo" else if (i == 0L) "oggi" else "saltato"))
        }
        return JSONObject().put("serie", run).put("record", record).put("scudi", 0).put("giorni", giorni).put("in_ricarica", JSONArray())
    }

    private fun usage(a: Account, m: String, p: String, q: Map<String, String>): Pair<Int, Any?> {
        if (m == "DELETE" && p == "usage") { a.usage.clear(); return 204 to null }
        val rows = a.usage.filter { inPeriod(it.getString("day"), q) && (p != "usage/app" || it.optString("package_id") == q["pkg"]) }
        val perDay = JSONArray(rows.groupBy { it.getString("day") }.map { (d, v) ->
            JSONObject().put("day", d).put("ms", v.sumOf { it.optLong("ms") }).put("opens", v.sumOf { it.optInt("opens") })
                .put("notifications", v.sumOf { it.optInt("notifications") })
        })
        val total = rows.sumOf { it.optLong("ms") }
        return when (p) {
            "usage/report" -> 200 to JSONObject().put("per_day", perDay).put("total_ms", total)
                .put("total_opens", rows.sumOf { it.optInt("opens") }).put("total_notifications", rows.sumOf { it.optInt("notifications") })
                .put("devices", JSONArray(a.col("devices").values))
                .put("apps", JSONArray(rows.groupBy { it.optString("package_id") }.map { (pkg, v) ->
                    JSONObject().put("package_id", pkg).put("foreground_ms", v.sumOf { it.optLong("ms") }).put("opens", v.sumOf { it.optInt("opens") })
                }))
            "usage/app" -> 200 to JSONObject().put("per_day", perDay).put("total_ms", total)
                .put("avg_ms", if (perDay.length() > 0) total / perDay.length() else 0).put("sessions", rows.sumOf { it.optInt("opens") })
            else -> throw Fail(404, "Not found", "not_found")
        }
    }

    /** The permanent commitment: its state is mirrored in /config, which the app's pull reads. */
    private fun impegno(a: Account, p: String, b: JSONObject, h: Headers): Pair<Int, Any?> {
        val imp = a.impegno
        val active = imp != null && !imp.has("broken_at") && Instant.parse(imp.getString("ends_at")).isAfter(Instant.now())
        when (p) {
            "impegno" -> if (b.has("minutes")) {
                val minutes = b.getLong("minutes").also { if (it < 1) throw Fail(422, "minutes must be at least 1", "invalid_minutes") }
                a.impegno = if (active) imp!!.put("ends_at", Instant.parse(imp.getString("ends_at")).plusSeconds(minutes * 60).toString())
                    else JSONObject().put("started_at", now()).put("ends_at", now(minutes * 60))
                        .put("unlock_method", b.optString("unlock_method", "guardian"))
                        .put("delay_minutes", a.config.optInt("permanent_delay_minutes", 10080))
                a.config.put("permanent_mode", 1).put("impegno_ends_at", a.impegno!!.getString("ends_at")).put("impegno_broken_at", JSONObject.NULL)
            }
            "impegno/unlock/start" -> {
                if (!active) throw Fail(409, "No active commitment", "not_active")
                a.challenge = when (imp!!.getString("unlock_method")) {
                    "random_text" -> JSONObject().put("text", List(8) { WORDS.random() }.joinToString(" "))
                    "cooldown" -> JSONObject().put("ready_at", now(imp.getLong("delay_minutes") * 60))
                    "charging" -> JSONObject()
                    else -> throw Fail(403, "Only your guardian can end the commitment", "guardian_required")
                }
                return 200 to a.challenge
            }
            "impegno/unlock/complete" -> {
                if (!active) throw Fail(409, "No active commitment", "not_active")
                val ch = a.challenge
                val ok = when (imp!!.getString("unlock_method")) {
                    "random_text" -> ch != null && ch.optString("text") == b.optString("response")
                    "cooldown" -> ch != null && !Instant.parse(ch.getString("ready_at")).isAfter(Instant.now())
                    "charging" -> h.getFirst("X-Charging") == "1"
                    else -> false
                }
                if (!ok) throw Fail(400, "The unlock condition is not met", "unlock_failed")
                imp.put("broken_at", now()).put("broken_reason", imp.getString("unlock_method"))
                a.config.put("permanent_mode", 0).put("impegno_broken_at", imp.getString("broken_at"))
                a.challenge = null
            }
            else -> throw Fail(404, "Not found", "not_found")
        }
        val cur = a.impegno ?: return 200 to JSONObject().put("active", false)
        val stillActive = !cur.has("broken_at") && Instant.parse(cur.getString("ends_at")).isAfter(Instant.now())
        val start = Instant.parse(cur.getString("started_at")); val end = Instant.parse(cur.getString("ends_at"))
        return 200 to JSONObject(cur.toString()).put("active", stillActive)
            .put("hours_total", ChronoUnit.MINUTES.between(start, end) / 60.0)
            .put("hours_done", ChronoUnit.MINUTES.between(start, minOf(Instant.now(), end)) / 60.0)
    }

    private fun merge(into: JSONObject, from: JSONObject): JSONObject {
        from.keys().forEach { into.put(it, from.get(it)) }
        return into
    }

    private fun now(plusSeconds: Long = 0) = Instant.now().truncatedTo(ChronoUnit.SECONDS).plusSeconds(plusSeconds).toString()

    private companion object {
        val PAGES = setOf("", "ui", "ui/permessi", "download", "privacy", "termini")
        val WORDS = listOf("tempo", "schermo", "passo", "luce", "mare", "vento", "libro", "strada", "fiume", "monte")
    }
}
