// A stand-in for Health Connect's client: Health Connect (its app, or the platform service on
// Android 14+) isn't here. It keeps step records in memory and answers what StepsSync asks of the
// client: the granted permissions and the total steps in a time range. It is compiled with the
// app's tests; under Robolectric, ShadowHealthConnect (add it with @Config(shadows = …)) makes
// HealthConnectClient's availability check answer "available" and its factory return this.
package com.galvanix.stub.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object HealthConnectStandIn : HealthConnectClient {
    val steps = mutableListOf<StepsRecord>()
    val granted = mutableSetOf<String>()

    override val permissionController = object : PermissionController {
        override suspend fun getGrantedPermissions(): Set<String> = granted.toSet()
        override suspend fun revokeAllPermissions() = granted.clear()
    }

    /** Total steps of the records that lie inside the request's time range. */
    override suspend fun aggregate(request: AggregateRequest): AggregationResult {
        // The request keeps its range in a member the library marks internal.
        val range = request.javaClass.getMethod("getTimeRangeFilter\$connect_client_release").invoke(request) as TimeRangeFilter
        val total = steps.filter { it.startTime >= range.startTime!! && it.endTime <= range.endTime!! }.sumOf { it.count }
        return AggregationResult(mapOf(StepsRecord.COUNT_TOTAL.metricKey to total), emptyMap(), emptySet())
    }

    private fun absent(): Nothing = throw UnsupportedOperationException("not in this stand-in")
    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse = absent()
    override suspend fun updateRecords(records: List<Record>) = absent()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = absent()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = absent()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = absent()
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> = absent()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = absent()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = absent()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = absent()
    override suspend fun getChanges(changesToken: String): ChangesResponse = absent()
}

@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnect {
    @Implementation fun getSdkStatus(context: Context, providerPackageName: String): Int = HealthConnectClient.SDK_AVAILABLE
    @Implementation fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = HealthConnectStandIn
}
