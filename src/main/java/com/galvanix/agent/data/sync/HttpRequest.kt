package com.galvanix.agent.data.sync

/**
 * Requête HTTP neutre (aucune dépendance OkHttp ici).
 */
data class HttpRequest(
    val method: String,
    val path: String,
    val body: String? = null,
    val headers: Map<String, String> = emptyMap(),
)
