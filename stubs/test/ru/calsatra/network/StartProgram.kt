package ru.calsatra.network

import android.app.Application
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.GoogleSignInStub
import stubs.StubServer

/**
 * The start (README: `mvn -B -Pstart test`): the program as a user runs it, on Robolectric's Android, with
 * the stand-in server up and the Google sign-in stand-in installed. Opens MainActivity, waits for the first
 * screen, writes it to target/start-screen.png and prints the texts on it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartProgram {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer.ensureStarted()
        val app = ApplicationProvider.getApplicationContext<Application>()
        GoogleSignInStub.install(app)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            // With no stored session the device registers with the stand-in; the first screen then shows it.
            compose.waitUntil(20_000) { JSONObject(StubServer.state()).getJSONArray("accounts").length() > 0 }
            repeat(3) { Thread.sleep(300); compose.waitForIdle() } // the answer reaches the screen
            scenario.onActivity { activity ->
                // PixelCopy renders the window synchronously under NATIVE graphics (captureToImage() hangs here).
                val decor = activity.window.decorView
                val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                var result = -1
                PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(PixelCopy.SUCCESS, result)
                val out = File("target/start-screen.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
            }
            println("Texts on screen:")
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes(atLeastOneRootRequired = false)
                .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
                .forEach { println("  " + it.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ") { text -> text.text }) }
            println("Stand-in server state: " + StubServer.state())
        } finally {
            scenario.close()
        }
    }
}
