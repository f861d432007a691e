package com.galvanix.agent.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.sync.HttpBackendApi
import com.galvanix.agent.data.sync.HttpRequest
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config as RoboConfig

/**
 * A screen test: the backend stand-in on a free port, a signed-in account, and a Compose activity
 * on a tall screen, so that a whole list is composed.
 */
@RoboConfig(qualifiers = "w411dp-h3000dp")
abstract class ScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    protected val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    protected val repo by lazy { BlockerRepository.get(ctx) }
    /** The stand-in as another client of the same account sees it. */
    private val other by lazy { HttpBackendApi({ "https://127.0.0.1:${server.port}" }, { Config.SESSION }) }

    @Before fun signIn() = runBlocking<Unit> {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
    }

    /** The database outlives the test (one instance a process): what a screen left in it goes. */
    @After fun stop() {
        // Empty content first: a focused field's blinking cursor would otherwise outlive the test
        // and keep the next one's Compose from ever being idle.
        shown?.get()?.setContent {}
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        shown?.pause()?.stop()?.destroy()
        server.stop()
        runBlocking(Dispatchers.IO) { BlockerDb.get(ctx).clearAllTables() }
    }

    private var shown: ActivityController<ComponentActivity>? = null

    protected fun show(content: @Composable () -> Unit) {
        shown = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { it.get().setContent { content() } }
    }

    /** An app on the launcher, as the phone lists it. */
    protected fun install(pkg: String, label: String) {
        val app = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
        shadowOf(ctx.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app } })
    }

    protected fun server(method: String, path: String, body: JSONObject? = null): String? =
        runBlocking { other.execute(HttpRequest(method, path, body?.toString())).body }

    protected fun serverList(path: String) = JSONArray(server("GET", path) ?: "[]")

    /** Waits for [what], running the main looper and its frames meanwhile: the screens' coroutines resume there. */
    protected fun waitFor(what: () -> Boolean) {
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); what() }
        // One more frame, so that what changed is composed before the next finder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
