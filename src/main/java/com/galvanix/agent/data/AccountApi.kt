/*
 * Wraps the backend's account and device-enrollment endpoints in suspend functions that all go
 * through one private call helper. That helper runs the HTTP request on the IO dispatcher and
 * parses the body as JSON when it can. It then folds success, network failure and HTTP error into
 * a single Esito. Register, login, Google sign-in and password reset pass their result through
 * keepSession, which stores a returned session token in Config. enrollSelf stores a returned
 * device token and marks the device as enrolled.
 */
package com.galvanix.agent.data

import android.content.Context
import android.os.Build
import com.galvanix.agent.Config
import com.galvanix.agent.data.sync.HttpBackendApi
import com.galvanix.agent.data.sync.HttpRequest
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client API account: registrazione con verifica e-mail, login (password o
 * Google), reset password, profilo e cancellazione account, accoppiamento del
 * device. Le chiamate restituiscono un [Esito] col JSON decodificato (un errore
 * HTTP diventa `ok=false`).
 */
object AccountApi {

    data class Esito(val ok: Boolean, val json: JSONObject?, val message: String,
                     val status: Int, val code: String = "") {
        /**
         * call uses status 0 only for a transport failure, so this flag separates "no connection"
         * from any answer the server gave.
         */
        val networkError get() = status == 0
    }

    /** Esito di `/accounts/auth-config`: cosa offrire + client id Google. */
    data class AuthConfig(
        val google: Boolean,
        val googleWebClientId: String,
        val email: Boolean,
    )

    /**
     * Base URL and session are given as lambdas rather than values, so they are not fixed when
     * this object is first built.
     */
    private val api = HttpBackendApi({ Config.httpBase }, { Config.SESSION })

    /** Chiamata HTTP con [method] verso [path] con l'eventuale token di SESSIONE. */
    private suspend fun call(method: String, path: String, body: JSONObject? = null): Esito {
        val r = withContext(Dispatchers.IO) {
            api.execute(HttpRequest(method, path, body?.toString()))
        }
        // A missing or unparsable body gives null json instead of throwing, so error paths below
        // must tolerate null.
        val json = runCatching { JSONObject(r.body ?: "") }.getOrNull()
        return when {
            r.ok -> Esito(true, json, "", r.code)
            r.networkError -> Esito(
                false, null, tr("au.noRete"), 0)
            else -> {
                // The error detail may be an object carrying message and code, or a bare string.
                // For example, detail "bad password" gives that message and an empty code. A 500
                // with no detail falls back to the translated au.errore text, which is given the
                // status 500.
                val d = json?.opt("detail")
                val (msg, code) = when (d) {
                    is JSONObject -> d.optString("message") to d.optString("code")
                    is String -> d to ""
                    else -> "" to ""
                }
                Esito(false, json, msg.ifEmpty { tr("au.errore", r.code) }, r.code, code)
            }
        }
    }

    /** `/accounts/auth-config`: offerte di accesso attive. */
    suspend fun authConfig(): AuthConfig {
        // When there is no JSON body, as on a network error, both Google and e-mail access are
        // reported as unavailable.
        val j = call("GET", "/accounts/auth-config").json
            ?: return AuthConfig(false, "", false)
        return AuthConfig(
            google = j.optBoolean("google_enabled"),
            googleWebClientId = j.optString("google_web_client_id"),
            email = j.optBoolean("email_enabled"),
        )
    }

    private fun keepSession(ctx: Context, e: Esito): Esito {
        // Only a successful result with a non-empty session_token is persisted; failures are
        // returned unchanged so the caller still gets the message and code.
        val tok = e.json?.optString("session_token").orEmpty()
        if (e.ok && tok.isNotEmpty()) Config.saveSession(ctx, host = Config.BACKEND_HOST, session = tok)
        return e
    }

    suspend fun register(ctx: Context, email: String, password: String): Esito =
        keepSession(ctx, call("POST", "/accounts/register", JSONObject().apply {
            put("email", email); put("password", password)
        }))

    suspend fun login(ctx: Context, email: String, password: String): Esito =
        keepSession(ctx, call("POST", "/accounts/login", JSONObject().apply {
            put("email", email); put("password", password)
        }))

    /** Accesso/registrazione con Google (id_token). */
    suspend fun google(ctx: Context, idToken: String, password: String = ""): Esito =
        keepSession(ctx, call("POST", "/accounts/google", JSONObject().apply {
            put("id_token", idToken); put("password", password)
        }))

    /**
     * Unlike register or login, the result is not passed to keepSession, so any token in the
     * response is not stored.
     */
    suspend fun verify(code: String): Esito =
        call("POST", "/accounts/verify", JSONObject().put("code", code))

    suspend fun resendVerify(): Esito = call("POST", "/accounts/verify/resend")

    suspend fun forgot(email: String): Esito =
        call("POST", "/accounts/password/forgot", JSONObject().put("email", email))

    suspend fun reset(ctx: Context, email: String, code: String, newPassword: String): Esito =
        keepSession(ctx, call("POST", "/accounts/password/reset", JSONObject().apply {
            put("email", email); put("code", code); put("new_password", newPassword)
        }))

    suspend fun me(): Esito = call("GET", "/accounts/me")

    suspend fun deleteAccount(password: String, confirm: String): Esito =
        call("DELETE", "/accounts/me", JSONObject().apply {
            put("password", password); put("confirm", confirm)
        })

    /** Accoppia questo device alla propria identità. */
    suspend fun enrollSelf(ctx: Context): Esito {
        val body = JSONObject().apply {
            put("device_id_hash", Config.deviceIdHash(ctx))
            put("platform", "android")
            // The model name is sent as the device name; a null model falls back to the literal
            // "Android".
            put("name", Build.MODEL ?: "Android")
        }
        val e = call("POST", "/enroll/self", body)
        val tok = e.json?.optString("device_token").orEmpty()
        // Both a successful status and a non-empty device_token are required before anything is
        // saved or the enrolled flag is set.
        if (e.ok && tok.isNotEmpty()) {
            // Salva il token del device e segna il device come accoppiato.
            Config.saveAccess(ctx, host = Config.BACKEND_HOST, token = tok)
            Config.setEnrolled(ctx, true)
        }
        return e
    }

    /** POST generico verso un path autenticato. */
    suspend fun post(path: String, body: JSONObject?): Esito = call("POST", path, body)

    /** PATCH generico verso un path autenticato. */
    suspend fun patch(path: String, body: JSONObject?): Esito = call("PATCH", path, body)
}
