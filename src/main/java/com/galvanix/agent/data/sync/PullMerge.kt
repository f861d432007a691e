package com.galvanix.agent.data.sync

import org.json.JSONObject

// --- Helpers JSON tolérants (lecture défensive des champs nullables) ---

private fun JSONObject.intOrNull(k: String): Int? =
    if (has(k) && !isNull(k)) optInt(k) else null

/**
 * Absent keys and JSON null both yield null, never a default string.
 */
private fun JSONObject.stringOrNull(k: String): String? =
    if (has(k) && !isNull(k)) optString(k) else null

private operator fun PullReport.plus(o: PullReport): PullReport = PullReport(
    upserted = upserted + o.upserted,
    removed = removed + o.removed,
    preserved = preserved + o.preserved,
)
