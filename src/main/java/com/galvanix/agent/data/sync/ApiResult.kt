package com.galvanix.agent.data.sync

/** Risultato di una chiamata HTTP. [code] 0 = errore di rete (nessuna risposta). */
data class ApiResult(val code: Int, val body: String?) {
    /**
     * 1xx, 3xx and 5xx codes are neither ok nor clientError.
     */
    val ok: Boolean get() = code in 200..299
    val networkError: Boolean get() = code == 0
    val clientError: Boolean get() = code in 400..499
}
