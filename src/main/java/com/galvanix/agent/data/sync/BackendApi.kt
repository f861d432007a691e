package com.galvanix.agent.data.sync

/** Contratto di trasporto: esegue una richiesta. */
interface BackendApi {
    /**
     * A failure with no response is reported as code 0, which is what ApiResult.networkError
     * checks for.
     */
    suspend fun execute(req: HttpRequest): ApiResult
}
