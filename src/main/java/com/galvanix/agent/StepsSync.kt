/*
 * Reads today's step total from Health Connect and posts it to each active "steps" condition on
 * the server, as a WorkManager coroutine worker. Each run loads Config, then checks in order:
 * enrollment and token, Health Connect availability, and read permission. It then fetches the
 * condition list, aggregates steps from local midnight to now, and posts one JSON payload per
 * condition. Failures while fetching conditions or reading steps return retry; failed posts are
 * ignored.
 */
package com.galvanix.agent

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class StepsSync(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        /**
         * Matched against the granted permission set in doWork to decide whether steps may be
         * read.
         */
        val PERMISSION: String = HealthPermission.getReadPermission(StepsRecord::class)
    }

    /**
     * The path is appended to Config.httpBase as is, so callers pass it with a leading slash.
     */
    private fun req(path: String): Request.Builder =
        Request.Builder()
            .url(Config.httpBase + path)
            .header("X-API-Token", Config.API_TOKEN)

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        Config.load(ctx)
        // Returning success here means WorkManager does not retry a run that cannot proceed.
        if (!Config.isEnrolled(ctx) || Config.API_TOKEN.isEmpty()) return Result.success()

        if (HealthConnectClient.getSdkStatus(ctx) != HealthConnectClient.SDK_AVAILABLE) {
            Config.saveStepsGranted(ctx, false)
            return Result.success()
        }
        val client = HealthConnectClient.getOrCreate(ctx)
        val granted = client.permissionController.getGrantedPermissions()
        val hasPerm = PERMISSION in granted
        // Saved on every run, so a revoked permission is recorded on the next run.
        Config.saveStepsGranted(ctx, hasPerm)
        if (!hasPerm) return Result.success()

        val http = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()

        // Condizioni steps attive del soggetto
        val conditionIds = try {
            http.newCall(req("/conditions").get().build()).execute().use { resp ->
                val body = resp.body?.string() ?: "{}"
                // A null body becomes "{}", and a missing array becomes an empty list; a condition
                // without "is_active" counts as active.
                val arr = JSONObject(body).optJSONArray("conditions") ?: JSONArray()
                (0 until arr.length())
                    .map { arr.getJSONObject(it) }
                    .filter { it.optString("source") == "steps" && it.optBoolean("is_active", true) }
                    .map { it.optString("id") }
            }
        } catch (e: Exception) {
            // Any exception, including malformed JSON, asks WorkManager to run the worker again
            // later.
            return Result.retry()
        }
        // With no conditions, Health Connect is not queried at all.
        if (conditionIds.isEmpty()) return Result.success()

        // Passi del giorno (mezzanotte locale → ora)
        val now = ZonedDateTime.now(AgentClock.zone)
        // Uses the same zone as now, so at 14:30 the range is 00:00 to 14:30 of that local day.
        val startOfDay = now.toLocalDate().atStartOfDay(AgentClock.zone)
        val steps = try {
            val resp = client.aggregate(
                AggregateRequest(
                    metrics = setOf(StepsRecord.COUNT_TOTAL),
                    timeRangeFilter = TimeRangeFilter.between(startOfDay.toInstant(), now.toInstant()),
                )
            )
            // A missing aggregate value is sent as 0 steps.
            resp[StepsRecord.COUNT_TOTAL] ?: 0L
        } catch (e: Exception) {
            return Result.retry()
        }

        // Built once with the ISO local date and shared by every post below.
        val payload = JSONObject()
            .put("day", now.toLocalDate().toString())
            .put("value", steps)
            .toString()
        // Each post's errors are caught on their own, so one failure does not stop the rest.
        for (id in conditionIds) {
            // best-effort: gli errori di invio vengono ignorati
            runCatching {
                http.newCall(
                    req("/conditions/$id/external").post(payload.toRequestBody("application/json".toMediaTypeOrNull())).build()
                ).execute().close()
            }
        }
        return Result.success()
    }
}
