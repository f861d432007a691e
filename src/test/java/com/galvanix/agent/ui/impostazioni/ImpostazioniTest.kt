package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings screens, each with the arguments BlockerApp gives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImpostazioniTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    private val repo by lazy { BlockerRepository.get(ctx) }

    @Before fun signIn() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        Config.load(ctx)
    }

    @After fun stop() = server.stop()

    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { content() }
    }

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun remote(path: String) = JSONObject(runBlocking { repo.fetch(path) }!!)

    @Test fun thresholdIsSavedClampedAndReadBack() {
        var done = false
        show { SogliaScreen(onDone = { done = true }) }
        rule.onNode(hasSetTextAction()).performTextReplacement("120")
        rule.onNodeWithText(tr("gen.salva")).performClick()
        rule.waitUntil(10_000) { done }
        // Above 100 is clamped before it is sent.
        assertEquals(100, remote("/config").getInt("unlock_threshold"))
    }

    @Test fun changePasswordRefusesTheWrongOldOneThenTakesTheRightOne() {
        show { CambiaPasswordScreen() }
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("not-the-password")
        fields[1].performTextReplacement("battery-staple")
        rule.onNodeWithText(tr("ttl.cambiaPassword")).performClick()
        waitForText(tr("set.pwErrata"))
        fields[0].performTextReplacement("correct-horse")
        rule.onNodeWithText(tr("ttl.cambiaPassword")).performClick()
        waitForText(tr("set.pwAggiornata"))
        assertEquals(true, runBlocking { AccountApi.login(ctx, "ada@example.com", "battery-staple") }.ok)
    }
}
