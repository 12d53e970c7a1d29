package app.tariff

import account.api.AccountSession
import account.api.TariffPlan
import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The tariffs screen lists the plans with their badges, and choosing one arms the pay button; back returns to the page they were opened from. */
@RunWith(AndroidJUnit4::class)
// Tall enough that the plan cards sit above the payment bar drawn over the bottom of the screen.
@Config(qualifiers = "h1000dp")
class TariffScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val session = AccountSession(
        "0123456789abcdef0123456789abcdef", "nick", "user@example.com", "", "google",
        "fedcba9876543210fedcba9876543210", "vm_device_token", "k".repeat(64), "free", null, false,
        10L shl 30, 0L, 10L shl 30, "2027-01-01T00:00:00Z", 2, null,
    )

    @Test
    fun choosingAPlanArmsThePayButton() {
        val vm = AccountViewModel(ApplicationProvider.getApplicationContext<Application>())
        vm.state.value = ConsumerUiState(
            session = session,
            page = Page.TARIFFS,
            tariffs = listOf(
                TariffPlan("android-6m", 149900, 4380, 3),
                TariffPlan("android-15d", 14900, 360, 1),
                TariffPlan("android-1m", 29900, 720, 2),
            ),
        )
        compose.setContent {
            val ui by vm.state.collectAsState()
            TariffScreen(ui, vm)
        }
        // The shortest plan is the trial, the ~30-day one the popular plan, and the longest one
        // saves against six popular months: (1 - 1499 / (299 * 6)) * 100 = 16 %.
        compose.onNodeWithText("Попробовать").assertExists()
        compose.onNodeWithText("Популярный").assertExists()
        compose.onNodeWithText("\u221216%").assertExists()
        compose.onNodeWithText("1\u00a0794\u00a0₽").assertExists()

        compose.onNodeWithText("1 месяц").performClick()
        compose.waitForIdle()
        assertEquals("android-1m", vm.state.value.selectedPlanCode)
        compose.onNodeWithText("Оплатить 299\u00a0₽").assertExists()

        // System back leaves the tariffs for the page they were opened from, not the activity.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Page.HOME, vm.state.value.page)
    }
}
