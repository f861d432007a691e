/*
 * Translates an outbox operation into an HttpRequest by switching on entity, then on action, to
 * pick the method, path and optional body. Path ids come from entityId. Move actions put
 * list_type, read from the JSON payload, into the query string instead of sending a body. The http
 * entity passes action and entityId straight through as method and path. Any unmatched pair ends
 * in unsupported, which throws.
 */
package com.galvanix.agent.data.sync

import com.galvanix.agent.data.OutboxOp

import org.json.JSONObject

/**
 * Mappa un'operazione dell'outbox sull'endpoint backend.
 * Una coppia (entità/azione) ignota alza [IllegalArgumentException].
 */
object ActionRoute {
    /**
     * Create, update, set_limit, settings and config actions forward payloadJson unchanged as the
     * body; delete, move and stop send none. Example: entity site, action move, entityId s1,
     * payload {"list_type":"block"} gives PATCH /sites/s1/move?list_type=block.
     */
    fun of(op: OutboxOp): HttpRequest {
        val id = op.entityId
        val body = op.payloadJson
        return when (op.entity) {
            "guardian" -> when (op.action) {
                "create" -> HttpRequest("POST", "/guardian", body)
                "delete" -> HttpRequest("DELETE", "/guardian")
                else -> unsupported(op)
            }
            "app" -> when (op.action) {
                "create" -> HttpRequest("POST", "/apps", body)
                "move" -> HttpRequest("PATCH", "/apps/$id/move?list_type=${listType(body)}")
                "delete" -> HttpRequest("DELETE", "/apps/$id")
                "set_limit" -> HttpRequest("PATCH", "/apps/$id/limit", body)
                "settings" -> HttpRequest("PATCH", "/apps/$id/settings", body)
                else -> unsupported(op)
            }
            "site" -> when (op.action) {
                "create" -> HttpRequest("POST", "/sites", body)
                "move" -> HttpRequest("PATCH", "/sites/$id/move?list_type=${listType(body)}")
                "delete" -> HttpRequest("DELETE", "/sites/$id")
                else -> unsupported(op)
            }
            "config" -> when (op.action) {
                "threshold" -> HttpRequest("PATCH", "/config/threshold", body)
                "prefs" -> HttpRequest("PATCH", "/config/prefs", body)
                "permanent" -> HttpRequest("PATCH", "/config/permanent", body)
                else -> unsupported(op)
            }
            "condition" -> when (op.action) {
                "create" -> HttpRequest("POST", "/conditions", body)
                "update" -> HttpRequest("PATCH", "/conditions/$id", body)
                "delete" -> HttpRequest("DELETE", "/conditions/$id")
                else -> unsupported(op)
            }
            "behaviour" -> when (op.action) {
                "create" -> HttpRequest("POST", "/behaviours", body)
                "update" -> HttpRequest("PATCH", "/behaviours/$id", body)
                "delete" -> HttpRequest("DELETE", "/behaviours/$id")
                "stop" -> HttpRequest("POST", "/behaviours/$id/stop")
                else -> unsupported(op)
            }
            // Chiamata HTTP generica: l'azione è il metodo, entityId il percorso; body vuoto → nessun body.
            "http" -> HttpRequest(op.action, id, body.takeIf { it.isNotEmpty() })
            else -> unsupported(op)
        }
    }

    /**
     * Returns an empty string when the payload is not valid JSON or lacks list_type, so the query
     * ends in list_type= with no value instead of failing.
     */
    private fun listType(body: String): String = try {
        JSONObject(body).optString("list_type")
    } catch (e: Exception) {
        ""
    }

    /**
     * Return type Nothing lets each else branch type-check as HttpRequest.
     */
    private fun unsupported(op: OutboxOp): Nothing =
        throw IllegalArgumentException("Operazione outbox non mappata: ${op.entity}/${op.action}")
}
