package com.galvanix.agent

import android.content.Context
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.stub.BackendStub
import com.galvanix.stub.health.HealthConnectStandIn
import com.galvanix.stub.health.ShadowHealthConnect
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RoboConfig

/** StepsSync as WorkManager runs it, with Health Connect's stand-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(shadows = [ShadowHealthConnect::class])
class StepsSyncTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    /**
     * The repository is created lazily, on first use, so that this happens after saveSession has
     * pointed the session at the stub.
     */
    private val repo by lazy { BlockerRepository.get(ctx) }

    @After fun stop() = server.stop()

    /**
     * Creates a steps-sourced condition with a threshold of 8000 and returns the id the backend
     * gave it.
     */
    private fun goal(active: Boolean) = runBlocking {
        JSONObject(repo.postForBody("/conditions", JSONObject().put("name", "Passi").put("source", "steps").put("threshold", 8000).put("is_active", active).toString())!!).getString("id")
    }

    /**
     * optDouble gives NaN when current_value is missing, which means no value was ever sent.
     */
    private fun value(id: String) = runBlocking { JSONObject(repo.getBody("/conditions/$id")!!).optDouble("current_value") }

    @Test fun todaysStepsReachEachActiveStepsGoalOnceReadingIsGranted() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        AccountApi.enrollSelf(ctx)
        val active = goal(true)
        val off = goal(false)
        // Today's midnight is taken in AgentClock.zone, the zone the worker counts days in.
        val midnight = ZonedDateTime.now(AgentClock.zone).toLocalDate().atStartOfDay(AgentClock.zone).toInstant()
        // Each record lasts one millisecond from its start, so it falls clearly on one side of
        // midnight.
        fun steps(from: java.time.Instant, n: Long) = StepsRecord(from, null, from.plusMillis(1), null, n, Metadata.manualEntry())
        // The 5000 steps start at midnight and belong to today. The 999 steps start an hour
        // earlier and belong to yesterday.
        HealthConnectStandIn.steps += listOf(steps(midnight, 5000), steps(midnight.minusSeconds(3600), 999))
        // One worker is built here and runs twice, first without the grant and then with it.
        val work = TestListenableWorkerBuilder<StepsSync>(ctx).build()

        // Without the grant nothing is read or sent, and the stored grant turns off.
        Config.saveStepsGranted(ctx, true)
        assertEquals(ListenableWorker.Result.success(), work.doWork())
        assertEquals(false, Config.stepsGranted(ctx))
        assertEquals(true, value(active).isNaN())

        HealthConnectStandIn.granted += StepsSync.PERMISSION
        assertEquals(ListenableWorker.Result.success(), work.doWork())
        // The active goal receives only today's 5000 steps. The inactive goal is never updated.
        assertEquals(5000.0 to true, value(active) to value(off).isNaN())
    }
}
