/*
 * Checks the account flow end to end against a BackendStub on a port the system picks: register,
 * login and enrollment each succeed, and the tokens in their answers are the ones Config holds
 * afterwards as SESSION and API_TOKEN. Each test instance starts its own server when it is
 * constructed and stops it in @After, while @Before installs the fake key store before any Config
 * write. A login with a wrong password comes last, to show that a failed call reports its status
 * and message and leaves the stored session alone.
 */
package com.galvanix.agent.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AccountApi against the backend stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Port 0 lets the system choose a free port, and host below reads the chosen one, so the
     * server has to be started before host is built.
     */
    private val server = BackendStub(0).start()
    private val host = "127.0.0.1:${server.port}"

    @Before fun pointAtStandIn() {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, host, "")
    }

    @After fun stop() = server.stop()

    @Test fun registerLoginAndEnrollStoreSessionAndDeviceToken() = runBlocking {
        assertTrue(AccountApi.register(ctx, "ada@example.com", "correct-horse").ok)
        val login = AccountApi.login(ctx, "ada@example.com", "correct-horse")
        assertTrue(login.ok)
        val enroll = AccountApi.enrollSelf(ctx)
        assertTrue(enroll.ok)

        // The asserts below run after Config.load(ctx), so they check what login and enrollment
        // saved through ctx.
        Config.load(ctx)
        assertEquals(host, Config.BACKEND_HOST)
        assertEquals(login.json!!.getString("session_token"), Config.SESSION)
        assertEquals(enroll.json!!.getString("device_token"), Config.API_TOKEN)
        assertTrue(Config.isEnrolled(ctx))
        // The session reaches the account: /accounts/me answers for it.
        assertEquals("ada@example.com", AccountApi.me().json!!.getString("email"))

        // A wrong password gives the server's message and keeps the stored session.
        val wrong = AccountApi.login(ctx, "ada@example.com", "not-the-password")
        assertFalse(wrong.ok)
        assertEquals(401, wrong.status)
        assertEquals("Wrong email or password", wrong.message)
        assertEquals(login.json!!.getString("session_token"), Config.SESSION)
    }
}
