package main

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.calsatra.network.MainActivity
import stubs.StubServer

/** MainActivity's root content: a fresh install registers with the service and lands on a signed-in screen. */
@RunWith(AndroidJUnit4::class)
class MainContentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun firstScreenShowsTheRegisteredAccount() {
        StubServer.ensureStarted()
        StubServer.reset()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Home (connect button) or, on the first start, the background-work onboarding.
            compose.waitUntil(20_000) {
                compose.onAllNodes(hasText("ПОДКЛЮЧИТЬ").or(hasText("Не ограничивать батарею"))).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onAllNodesWithText("Один вход — сразу к защищённому соединению").assertCountEquals(0)
        }
    }
}
