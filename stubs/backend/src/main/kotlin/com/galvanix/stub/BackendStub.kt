// A stand-in for the app's backend, which can't be had here. It is not that backend: it serves,
// over HTTPS with a certificate made on this machine at build time, every path the app calls,
// in the JSON shapes the app parses, from state kept in memory (lost when it stops), so that the
// app's code can run against it. Verification and reset codes are printed instead of mailed.
// OkHttp's MockWebServer is only its HTTPS/WebSocket transport: every answer is made by route()
// from the state; the socket at /ws sends the lock state again after each change.
package com.galvanix.stub

import com.sun.net.httpserver.Headers
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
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
    val usage = ArrayList<JSONObject>()      // usage rows {day, package_id, ms, opens, notifications, intents}
    val scores = HashMap<String, Int>()      // day -> goal completion (%) reached, the day's score
    val sockets = HashMap<WebSocket, String>()   // open lock sockets -> device id
    var rev = 0                              // bumped by every write: the lock state's lists_version
    var tokenUntil: Instant? = null          // end of the defence token in use
    val tokensUsed = HashMap<String, Int>()  // day -> tokens spent
    var sent = ""                            // what the lock state last sent held, less its clock
    val told = HashSet<String>()             // warnings and reports already sent
    fun col(name: String) = cols.getOrPut(name) { LinkedHashMap() }
    // The server's ready-made site groups (the app names them in its group chips), off until set.
    init { listOf("adult", "social", "gambling", "streaming").forEach { col("blocklists")[it] = JSONObject().put("name", it).put("enabled", false).put("size", 0) } }
}

class BackendStub(private val requestedPort: Int) {
    private val accounts = HashMap<String, Account>()
    private val sessionTokens = HashMap<String, Account>()
    private val deviceTokens = HashMap<String, Pair<Account, String>>()
    private val server = MockWebServer()
    private var changed: Account? = null   // the account a write request touched

    val port: Int get() = server.port

    init {
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        BackendStub::class.java.getResourceAsStream("/backend.p12").use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        server.useHttps(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }.socketFactory, false)
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
    }

    private val ticker = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in clock").apply { isDaemon = true } }

    fun start() = apply {
        server.start(InetAddress.getByName("127.0.0.1"), requestedPort)
        ticker.scheduleWithFixedDelay({ synchronized(this) { accounts.values.forEach { tick(it) } } }, 2, 2, TimeUnit.SECONDS)
    }
    fun stop() {
        ticker.shutdownNow()
        server.shutdown()
    }

    private fun handle(req: RecordedRequest): MockResponse {
        server.takeRequest(0, TimeUnit.SECONDS)   // MockWebServer queues every request for tests; none is kept here
        val url = req.requestUrl!!
        if (url.encodedPath == "/ws" && req.getHeader("Upgrade").equals("websocket", true)) return socket(req.getHeader("X-API-Token"))
        val (status, out) = try {
            val raw = req.body.readUtf8()
            val body = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            val query = (0 until url.querySize).associate { url.queryParameterName(it) to (url.queryParameterValue(it) ?: "") }
            var method = req.method!!
            val seg = url.pathSegments.filter { it.isNotEmpty() }.toMutableList()
            // The ":upsert" / ":delete" spellings some screens use for POST and DELETE.
            seg.lastOrNull()?.takeIf { ':' in it }?.let {
                seg[seg.size - 1] = it.substringBefore(':')
                method = if (it.endsWith(":delete")) "DELETE" else "POST"
            }
            val headers = Headers().apply { req.headers.forEach { (k, v) -> add(k, v) } }
            synchronized(this) {
                changed = null
                route(method, seg, query, body, headers).also { changed?.let { it.rev++; push(it) } }
            }
        } catch (f: Fail) {
            f.status to JSONObject().put("detail", JSONObject().put("message", f.message).put("code", f.code))
        } catch (e: org.json.JSONException) {
            422 to JSONObject().put("detail", JSONObject().put("message", "Invalid JSON").put("code", "invalid_json"))
        } catch (e: RuntimeException) {
            500 to JSONObject().put("detail", JSONObject().put("message", "Stand-in error: $e").put("code", "server_error"))
        }
        return MockResponse().setResponseCode(status).apply {
            when (out) {
                null -> {}
                is ByteArray -> setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(out))
                else -> setHeader("Content-Type", if (out is String) "text/html; charset=utf-8" else "application/json").setBody(out.toString())
            }
        }
    }

    /** The lock socket (`wss://<host>/ws`), opened with a device token: the state on opening, then after every change. */
    private fun socket(token: String?): MockResponse = synchronized(this) {
        val (a, dev) = deviceTokens[token]?.takeIf { (acc, d) -> d in acc.col("devices") } ?: return MockResponse().setResponseCode(401)
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@BackendStub) {
                a.sockets[webSocket] = dev
                contact(a, dev)
                webSocket.send(lock(a).toString())
                Unit
            }
            // The app reports boots it missed while it was off.
            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@BackendStub) {
                val m = runCatching { JSONObject(text) }.getOrNull()
                if (m?.optString("type") == "boot_signal") a.col("devices")[dev]?.put("missed_boots", m.optInt("missed"))?.put("boot_signal_at", now())
                Unit
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
            private fun gone(ws: WebSocket) = synchronized(this@BackendStub) { a.sockets.remove(ws); contact(a, dev) }
        })
    }

    /** A device is online while its lock socket is open; last_seen is its last request or socket. */
    private fun contact(a: Account, dev: String) {
        a.col("devices")[dev]?.put("online", dev in a.sockets.values)?.put("last_seen", now())
    }

    private fun push(a: Account, state: JSONObject = lock(a)) {
        a.sent = state.keys().asSequence().filter { it != "server_time" && it != "behaviour_remaining_seconds" }.sorted().joinToString { "$it=${state.opt(it)}" }
        a.sockets.keys.forEach { it.send(state.toString()) }
    }

    private fun tell(a: Account, m: JSONObject) = a.sockets.keys.forEach { it.send(m.toString()) }

    /**
     * What the clock changes for connected devices: the lock state when a block starts or ends or the day turns,
     * a warning up to 5 minutes before a block, the last minute of a token, and Monday's weekly report.
     */
    private fun tick(a: Account) {
        if (a.sockets.isEmpty()) return
        val state = lock(a)
        if (state.keys().asSequence().filter { it != "server_time" && it != "behaviour_remaining_seconds" }.sorted()
                .joinToString { "$it=${state.opt(it)}" } != a.sent) push(a, state)
        val t = ZonedDateTime.now(ZoneId.of(state.getString("timezone"))).truncatedTo(ChronoUnit.MINUTES)
        val tokens = JSONObject().put("tokens_left", state.getInt("tokens_left")).put("token_minutes", state.getInt("token_minutes"))
        if (a.config.optBoolean("notify_blocks", true)) for (b in a.col("behaviours").values) {
            if (behaviourLeft(b, t) != null) continue
            val minutes = (1..5).firstOrNull { behaviourLeft(b, t.plusMinutes(it.toLong())) != null } ?: continue
            if (a.told.add("block|${b.optString("id")}|${t.plusMinutes(minutes.toLong())}"))
                tell(a, JSONObject(tokens.toString()).put("type", "block_warning").put("minutes", minutes).put("name", b.optString("name")))
        }
        a.tokenUntil?.takeIf { ChronoUnit.SECONDS.between(Instant.now(), it) in 0..60 && a.told.add("token|$it") }
            ?.let { tell(a, JSONObject(tokens.toString()).put("type", "token_expiring")) }
        val week = LocalDate.now().minusDays(6).toString()
        if (a.config.optBoolean("notify_weekly", false) && t.dayOfWeek == java.time.DayOfWeek.MONDAY && a.told.add("weekly|${t.toLocalDate()}")) {
            val scores = a.scores.filterKeys { it >= week }.values
            tell(a, JSONObject().put("type", "weekly_report").put("score_avg", if (scores.isEmpty()) JSONObject.NULL else scores.average().toInt())
                .put("objective_sessions", a.sessions.count { it.getString("day") >= week })
                .put("distracting_minutes", a.usage.filter { it.getString("day") >= week }.sumOf { it.optLong("ms") } / 60_000))
        }
    }

    /** The update offered on /updates/android: its manifest and the file's bytes; none unless set. */
    var update: Pair<JSONObject, ByteArray>? = null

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
        if (m != "GET") changed = a
        deviceTokens[h.getFirst("X-API-Token")]?.let { (acc, dev) -> if (acc === a) contact(a, dev) }
        return when (s.firstOrNull()) {
            "accounts" -> account(a, m, p, b)
            "enroll" -> enroll(a, b)
            "updates" -> update?.let { (manifest, apk) -> 200 to if (p == "updates/android/file") apk else manifest }
                ?: throw Fail(404, "No update published", "not_found")
            "config" -> {
                when {
                    m == "GET" -> {}
                    p == "config/prefs" -> merge(a.config, b.optJSONObject("prefs") ?: JSONObject())
                    else -> merge(a.config, b)
                }
                200 to a.config
            }
            "tokens" -> {
                if (p == "tokens/use") {
                    val t = tokens(a)
                    if (t.getInt("left") <= 0) throw Fail(409, "No tokens left today", "no_tokens")
                    a.tokensUsed.merge(LocalDate.now().toString(), 1, Int::plus)
                    a.tokenUntil = Instant.now().plusSeconds(t.getInt("token_minutes") * 60L)
                } else if (m != "GET") merge(a.config, b)
                200 to tokens(a)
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
            "analytics" -> 200 to if (p == "analytics/streak") streak(a, q) else {
                conditions(a)
                val scores = a.scores.filterKeys { inPeriod(it, q) }.toSortedMap()
                val rows = a.usage.filter { inPeriod(it.getString("day"), q) }
                val opens = rows.sumOf { it.optInt("opens") }
                JSONObject().put("score", JSONObject()
                        .put("per_day", JSONArray(scores.map { (d, v) -> JSONObject().put("day", d).put("score", v).put("components", JSONObject().put("objectives", v))
                            .put("distracting_ms", rows.filter { it.getString("day") == d }.sumOf { it.optLong("ms") }) }))
                        .put("average", scores.values.average().takeIf { !it.isNaN() }?.toInt() ?: JSONObject.NULL)
                        .put("today", a.scores[LocalDate.now().toString()]?.let { JSONObject().put("score", it) } ?: JSONObject.NULL))
                    .put("usage", JSONObject().put("distracting_ms", rows.sumOf { it.optLong("ms") }))
                    .put("pickups", JSONObject().put("total", opens).put("avg_per_day", if (rows.isEmpty()) 0.0 else opens.toDouble() / rows.map { it.getString("day") }.toSet().size))
                    .put("objectives", objectives(a, q))
                    .put("intents", JSONObject().put("by_reason", JSONObject().also { br -> rows.forEach { r ->
                        r.getJSONObject("intents").let { i -> i.keys().forEach { k -> br.put(k, br.optInt(k) + i.optInt(k)) } } } }))
            }
            "usage" -> usage(a, m, p, q, b)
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
        merge(dev, b)
        devices[dev.getString("id")] = dev
        contact(a, dev.getString("id"))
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
            "update-now" -> {
                item.put("update_requested", now())
                a.sockets.filterValues { it == s[1] }.keys.forEach { it.send(JSONObject().put("type", "update_now").toString()) }
            }
            "external" -> item.put("current_value", b.optDouble("value", 0.0))
            "start" -> startSession(a, s[1], item.optInt("duration_minutes", 30), item.optString("type"))
            "cancel" -> if (a.active?.optString("condition_id") == s[1]) { a.sessions.removeAt(a.sessions.size - 1); a.active = null }
            "limit", "settings", "rename" -> merge(item, b)
            "domains" -> return 200 to (item.optJSONArray("domains") ?: JSONArray()).join("\n").replace("\"", "")
            else -> throw Fail(404, "Not found", "not_found")
        }
        return 200 to item
    }

    private fun tokens(a: Account): JSONObject {
        val perDay = a.config.optInt("tokens_per_day", 3)
        return JSONObject().put("tokens_per_day", perDay).put("token_minutes", a.config.optInt("token_minutes", 15))
            .put("left", (perDay - (a.tokensUsed[LocalDate.now().toString()] ?: 0)).coerceAtLeast(0))
    }

    /** The lock state, as the app's LockUpdate.parse reads it, made from the account's state now. */
    private fun lock(a: Account): JSONObject {
        val c = conditions(a)
        val t = ZonedDateTime.now(runCatching { ZoneId.of(a.me.optString("timezone")) }.getOrDefault(ZoneId.systemDefault()))
        val tokens = tokens(a)
        val o = JSONObject().put("schema_version", 2).put("server_time", System.currentTimeMillis())
            .put("timezone", t.zone.id).put("conditions_day", t.toLocalDate().toString())
            .put("weighted_completion", c.getDouble("weighted_completion")).put("unlock_threshold", c.getDouble("unlock_threshold"))
            .put("conditions_met", c.getBoolean("goals_met")).put("goals_met", c.getBoolean("goals_met"))
            .put("objectives_block", a.config.optBoolean("objectives_block", true))
            .put("defense_enabled", tokens.getInt("tokens_per_day") > 0).put("tokens_left", tokens.getInt("left"))
            .put("token_minutes", tokens.getInt("token_minutes")).put("lists_version", a.rev.toString())
            .put("blocklists", JSONObject().also { v -> a.col("blocklists").values.filter { it.optBoolean("enabled") }
                .forEach { v.put(it.getString("name"), (it.optJSONArray("domains") ?: JSONArray()).toString().hashCode().toString()) } })
        fun block(action: String, seconds: Long, profile: String?, message: String) = o.put("behaviour_active", true)
            .put("behaviour_action", action).put("behaviour_remaining_seconds", seconds)
            .put("behaviour_profile_id", profile ?: JSONObject.NULL).put("behaviour_message", message)
        val token = a.tokenUntil?.takeIf { it.isAfter(Instant.now()) }
        // A focus session blocks its profile, or the whole phone when it has none; a goal's own session blocks nothing.
        val focus = a.active?.takeIf { it.optString("condition_id") == "focus" }
        val focusProfile = focus?.optString("profile_id")?.takeIf { it.isNotEmpty() && it != "null" }
        val rule = a.col("behaviours").values.firstNotNullOfOrNull { b -> behaviourLeft(b, t)?.let { b to it } }
        when {
            token != null -> block("token", ChronoUnit.SECONDS.between(Instant.now(), token), null, "")
            focus != null -> block(if (focusProfile == null) "block_all" else "block_profile", ChronoUnit.SECONDS.between(Instant.now(), Instant.parse(focus.getString("ends_at"))), focusProfile, "")
            rule != null -> rule.first.optString("profile_id").ifEmpty { null }.let { profile ->
                block(if (profile == null) "block_all" else "block_profile", rule.second, profile, rule.first.optString("message").ifEmpty { rule.first.optString("name") })
            }
        }
        return o
    }

    /**
     * Seconds left of the block an active behaviour holds at t, or null: a time range (from–to, days 0 = Monday)
     * or an interval (every_minutes, for duration_minutes, from its "from" or midnight until its "to").
     */
    private fun behaviourLeft(b: JSONObject, t: ZonedDateTime): Long? {
        if (!b.optBoolean("is_active", true)) return null
        val v = b.optJSONObject("trigger_value") ?: JSONObject()
        fun min(k: String) = v.optString(k).split(":").takeIf { it.size == 2 }?.let { (h, m) -> h.toIntOrNull()?.let { x -> m.toIntOrNull()?.let { x * 60 + it } } }
        val days = v.optJSONArray("days")?.let { d -> (0 until d.length()).map { d.getInt(it) } }.orEmpty()
        if (days.isNotEmpty() && t.dayOfWeek.value - 1 !in days) return null
        val sec = t.toLocalTime().toSecondOfDay()
        val from = min("from")?.times(60); val to = min("to")?.times(60)
        return when (b.optString("trigger_type")) {
            "time_range", "schedule" -> when {
                from == null || to == null -> null
                from < to -> if (sec in from until to) to - sec else null
                else -> if (sec >= from) 86_400 - sec + to else if (sec < to) to - sec else null
            }
            "interval" -> {
                val every = v.optInt("every_minutes") * 60; val dur = b.optInt("duration_minutes") * 60; val pos = sec - (from ?: 0)
                if (every <= 0 || dur <= 0 || pos < 0 || sec >= (to ?: 86_400) || pos % every >= dur) null else dur - pos % every
            }
            else -> null
        }?.toLong()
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
        a.scores[LocalDate.now().toString()] = completion.toInt()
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

    /** A report's days: start..end, or today, the last week, month (the default), 3 months or year. */
    private fun inPeriod(day: String, q: Map<String, String>): Boolean =
        day >= (q["start"] ?: LocalDate.now().minusDays(when (q["period"]) { "day" -> 0L; "week" -> 6L; "quarter" -> 89L; "year" -> 364L; else -> 29L }).toString())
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

    /**
     * The run of complete days (goals at the threshold, or a goal session) and its two shields: every 7 complete days
     * in a row earn one; a missed day uses a full one, which comes back in 1–7 days, the sooner the closer the day got.
     */
    private fun streak(a: Account, q: Map<String, String>): JSONObject {
        val threshold = a.config.optDouble("unlock_threshold", 80.0).coerceAtLeast(1.0)
        val sessions = a.sessions.map { it.getString("day") }.toSet()
        val today = LocalDate.now()
        val days = (q["days"]?.toLongOrNull() ?: 30L).coerceAtLeast(1)
        val giorni = JSONArray()
        var run = 0; var record = 0; var scudi = 0
        val ricarica = ArrayList<Int>()   // days until each used shield is back
        for (i in days - 1 downTo 0) {
            val d = today.minusDays(i).toString()
            val pct = a.scores[d] ?: 0
            val done = d in sessions || pct >= threshold
            ricarica.replaceAll { it - 1 }
            scudi += ricarica.count { it <= 0 }; ricarica.removeAll { it <= 0 }
            val g = JSONObject().put("day", d).put("oggi", i == 0L).put("obiettivi", done).put("pct", if (done) 100 else pct)
            val stato = when {
                done -> { run++; if (run % 7 == 0 && scudi + ricarica.size < 2) scudi++; "completo" }
                i == 0L -> "oggi"
                scudi > 0 -> { scudi--; ricarica += Math.ceil(7 * (1 - pct / threshold)).toInt().coerceIn(1, 7); g.put("ricarica", ricarica.last()); run++; "scudo" }
                else -> { run = 0; "saltato" }
            }
            record = maxOf(record, run)
            giorni.put(g.put("stato", stato))
        }
        return JSONObject().put("serie", run).put("record", record).put("scudi", scudi).put("giorni", giorni).put("in_ricarica", JSONArray(ricarica.sorted()))
    }

    private fun usage(a: Account, m: String, p: String, q: Map<String, String>, b: JSONObject): Pair<Int, Any?> {
        if (m == "DELETE" && p == "usage") { a.usage.clear(); return 204 to null }
        // The app's upload of a day: each app's row replaces the one it sent before for that day.
        if (m == "POST" && p == "usage") {
            val day = b.optString("day").ifEmpty { LocalDate.now().toString() }
            val apps = b.optJSONArray("apps") ?: JSONArray()
            for (i in 0 until apps.length()) apps.getJSONObject(i).let { r ->
                a.usage.removeAll { it.getString("day") == day && it.optString("package_id") == r.optString("package_id") }
                a.usage += JSONObject().put("day", day).put("package_id", r.optString("package_id")).put("ms", r.optLong("foreground_ms"))
                    .put("opens", r.optInt("opens")).put("notifications", r.optInt("notifications")).put("intents", r.optJSONObject("intents") ?: JSONObject())
            }
            return 200 to JSONObject().put("stored", apps.length())
        }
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
        val active = imp != null && imp.isNull("broken_at") && Instant.parse(imp.getString("ends_at")).isAfter(Instant.now())
        when (p) {
            "impegno" -> if (b.has("minutes")) {
                val minutes = b.getLong("minutes").also { if (it < 1) throw Fail(422, "minutes must be at least 1", "invalid_minutes") }
                a.impegno = if (active) imp!!.put("ends_at", Instant.parse(imp.getString("ends_at")).plusSeconds(minutes * 60).toString())
                    else JSONObject().put("started_at", now()).put("ends_at", now(minutes * 60))
                        .put("unlock_method", b.optString("unlock_method", "guardian"))
                        .put("delay_minutes", a.config.optInt("permanent_delay_minutes", 10080))
                        .put("broken_at", JSONObject.NULL).put("broken_reason", JSONObject.NULL)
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
        val stillActive = cur.isNull("broken_at") && Instant.parse(cur.getString("ends_at")).isAfter(Instant.now())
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
