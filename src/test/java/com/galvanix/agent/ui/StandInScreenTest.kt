package com.galvanix.agent.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.sync.HttpBackendApi
import com.galvanix.agent.data.sync.HttpRequest
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** A screen against the backend stand-in: an account signed in on it, the screen in an activity. */
abstract class StandInScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    protected val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    private val api = HttpBackendApi({ "https://127.0.0.1:${server.port}" }, { Config.SESSION })

    @Before fun signIn() = runBlocking {
        FakeAndroidKeyStore.install()
        // Process-wide state other tests may have left: no socket update yet, Italian texts.
        LiveState.rev.value = 0
        I18n.setLanguage("it")
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        check(AccountApi.register(ctx, "ada@example.com", "correct-horse").ok)
    }

    private var activity: ActivityController<ComponentActivity>? = null

    /** The screen's activity goes, so that its composition doesn't outlive the test. */
    @After fun stop() {
        activity?.pause()?.stop()?.destroy()
        server.stop()
    }

    /** A call to the stand-in as another client of the same account; the answer's body. */
    protected fun call(method: String, path: String, body: JSONObject? = null): String? =
        runBlocking { api.execute(HttpRequest(method, path, body?.toString())).body }

    /** The screen, on a display tall enough that its lists are laid out whole. */
    protected fun show(content: @Composable () -> Unit) {
        RuntimeEnvironment.setQualifiers("w400dp-h3000dp")
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { it.get().setContent(content = content) }
    }

    protected fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
