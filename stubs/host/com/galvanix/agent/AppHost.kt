package com.galvanix.agent

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.ui.NativeActivity
import com.galvanix.stub.BackendStub
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's host on this machine (stand-in for an Android device): starts the backend stand-in,
 * points the setting `backend_host` at it, launches NativeActivity with the launcher's intent
 * (extras from the system properties `tab` and `route`) under Robolectric, and saves a PNG of
 * what the screen shows. Not a test: surefire runs it only when named (README, "Start").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test fun start() {
        FakeAndroidKeyStore.install()
        val server = BackendStub(0).start()
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        Config.load(ctx)
        Config.saveSession(ctx, "127.0.0.1:${server.port}", Config.SESSION)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, NativeActivity::class.java)
        System.getProperty("tab")?.let { intent.putExtra("tab", it.toInt()) }
        System.getProperty("route")?.let { intent.putExtra("route", it) }
        val activity = Robolectric.buildActivity(NativeActivity::class.java, intent).setup().get()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("screen", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
        server.stop()
    }
}
