package com.galvanix.agent.data.sync

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * OkHttp-backed [BackendApi].
 *
 * Auth : si [sessionProvider] fournit un token de session non vide, il est
 * envoyé en `Authorization: Bearer`. Sinon, le jeton machine fourni par
 * [deviceTokenProvider] est envoyé en en-tête `X-API-Token` (s'il n'est pas
 * vide).
 * Les providers sont lus à CHAQUE requête (jamais en cache) : login, logout et
 * mise à jour de l'URL distante prennent effet sans recréer le client. Les
 * en-têtes de la requête sont appliqués ensuite et remplacent un en-tête de
 * même nom.
 */
class HttpBackendApi(
    private val baseUrlProvider: () -> String,
    private val sessionProvider: () -> String,
    private val deviceTokenProvider: () -> String = { "" },
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(20, TimeUnit.SECONDS)
        .build(),
) : BackendApi {

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    override suspend fun execute(req: HttpRequest): ApiResult {
        // Trimming trailing slashes keeps the join to a single slash when the path starts with
        // one, e.g. "api/" + "/v1" gives "api/v1".
        val url = baseUrlProvider().trimEnd('/') + req.path
        val builder = Request.Builder().url(url)
        val session = sessionProvider()
        if (session.isNotEmpty()) {
            builder.header("Authorization", "Bearer $session")
        } else {
            // Jeton machine vide : la requête part sans en-tête d'auth.
            deviceTokenProvider().takeIf { it.isNotEmpty() }?.let {
                builder.header("X-API-Token", it)
            }
        }
        // Applied after the auth headers, so a caller-supplied header of the same name replaces
        // Authorization or X-API-Token.
        req.headers.forEach { (name, value) -> builder.header(name, value) }

        val requestBody = req.body?.toRequestBody(jsonType)
        // OkHttp requires a body for PUT, POST and PATCH and rejects one for GET, so those methods
        // get an empty JSON body when none is given.
        when (req.method) {
            "GET" -> builder.get()
            "DELETE" -> if (requestBody != null) builder.delete(requestBody) else builder.delete()
            "PUT" -> builder.put(requestBody ?: emptyBody())
            "POST" -> builder.post(requestBody ?: emptyBody())
            "PATCH" -> builder.patch(requestBody ?: emptyBody())
            else -> builder.method(req.method, requestBody)
        }

        // Only IOException is mapped; other exceptions reach the caller. Status 0 never collides
        // with a real HTTP code.
        return try {
            client.newCall(builder.build()).execute().use { resp ->
                ApiResult(resp.code, resp.body?.string())
            }
        } catch (_: IOException) {
            // Erreur réseau : statut 0, sans corps.
            ApiResult(code = 0, body = null)
        }
    }

    private fun emptyBody() = "".toRequestBody(jsonType)
}
