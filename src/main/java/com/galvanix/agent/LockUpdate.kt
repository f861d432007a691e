/*
 * Turns a JSON lock-state message into an immutable LockUpdate snapshot. parse reads each known
 * key with the org.json opt getters, so a missing or mistyped field falls back to a fixed default
 * instead of throwing. Blank or malformed text fields become null, and the blocklists object is
 * flattened into a string map.
 */
package com.galvanix.agent

import org.json.JSONObject

/**
 * Snapshot dei campi dello stato di blocco che l'agente interpreta.
 */
data class LockUpdate(
    val behaviourActive: Boolean,
    val behaviourAction: String?,
    val behaviourMessage: String,
    val remainingSeconds: Int,
    val conditionsMet: Boolean,
    val objectivesBlock: Boolean,
    val weightedCompletion: Double,
    val unlockThreshold: Double,
    // Token difensivi
    val defenseEnabled: Boolean,
    val tokensLeft: Int,
    val tokenMinutes: Int,
    val serverTimeMs: Long,
    val listsVersion: String?,
    val conditionsDay: String?,
    val timezone: String?,
    val schemaVersion: Int,
    val blocklists: Map<String, String> = emptyMap(),
    val behaviourProfileId: String? = null,
    // Null se il campo "goals_met" manca nel payload
    val goalsMet: Boolean? = null,
) {
    companion object {
        const val SCHEMA_VERSION = 2
        const val CAPS = "credit_day,tz,profiles"

        fun parse(m: JSONObject): LockUpdate {
            // optString yields "" for a missing key, and a JSON null can come back as the text
            // "null". Both cases become null here, and the same rule applies to
            // behaviour_profile_id.
            val behaviourAction = m.optString("behaviour_action").takeIf { it.isNotEmpty() && it != "null" }
            val behaviourProfileId = m.optString("behaviour_profile_id").takeIf { it.isNotEmpty() && it != "null" }
            // Only values shaped as four, two and two digits joined by hyphens are kept. Anything
            // else, such as a one-digit month, becomes null.
            val conditionsDay = m.optString("conditions_day").takeIf { it.isNotEmpty() && it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) }
            val timezone = m.optString("timezone").takeIf { it.isNotEmpty() }
            // A payload without schema_version is treated as version 1, which is below
            // SCHEMA_VERSION.
            val schemaVersion = m.optInt("schema_version", 1)

            val blocklistsObj = m.optJSONObject("blocklists")
            // Each key is mapped to its optString value, so non-string values are stored as their
            // text form. Empty values are then dropped, and a missing object gives an empty map.
            val blocklists = blocklistsObj?.let { obj ->
                obj.keys().asSequence().associateWith { obj.optString(it) }.filterValues { it.isNotEmpty() }
            } ?: emptyMap()

            // has() is what makes goalsMet null only when the key is absent. If the key is present
            // but not a boolean, optBoolean falls back to true.
            val hasGoals = m.has("goals_met")
            // Defaults are not all false or zero: objectivesBlock defaults to true,
            // unlockThreshold to 80.0 and tokenMinutes to 5.
            return LockUpdate(
                behaviourActive = m.optBoolean("behaviour_active", false),
                behaviourAction = behaviourAction,
                behaviourMessage = m.optString("behaviour_message", ""),
                remainingSeconds = m.optInt("behaviour_remaining_seconds", 0),
                conditionsMet = m.optBoolean("conditions_met", false),
                objectivesBlock = m.optBoolean("objectives_block", true),
                weightedCompletion = m.optDouble("weighted_completion", 0.0),
                unlockThreshold = m.optDouble("unlock_threshold", 80.0),
                defenseEnabled = m.optBoolean("defense_enabled", false),
                tokensLeft = m.optInt("tokens_left", 0),
                tokenMinutes = m.optInt("token_minutes", 5),
                serverTimeMs = m.optLong("server_time", 0L),
                listsVersion = m.optString("lists_version").takeIf { it.isNotEmpty() },
                conditionsDay = conditionsDay,
                timezone = timezone,
                schemaVersion = schemaVersion,
                blocklists = blocklists,
                behaviourProfileId = behaviourProfileId,
                goalsMet = if (hasGoals) m.optBoolean("goals_met", true) else null,
            )
        }
    }
}
