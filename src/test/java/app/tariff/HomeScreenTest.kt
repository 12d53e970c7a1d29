/*
 * Renders HomeScreen with a fixed signed-in session and a tunnel state kept in one Compose state.
 * It then switches that state from disconnected to connected and checks that the button, the
 * status label and the session card recompose to match.
 */
package app.tariff

import account.api.AccountSession
import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.ConnectionState
import app.controlplane.VpnSessionState
import app.vpn.ui.VpnUiHelper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The home screen's connect button and session card follow the tunnel state. */
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun sessionCardFollowsTheTunnel() {
        val vm = AccountViewModel(ApplicationProvider.getApplicationContext<Application>())
        val session = AccountSession(
            "0123456789abcdef0123456789abcdef", "nick", "user@example.com", "", "google",
            "fedcba9876543210fedcba9876543210", "vm_device_token", "k".repeat(64), "free", null, false,
            10L shl 30, 0L, 10L shl 30, "2027-01-01T00:00:00Z", 2, null,
        )
        // The connection state and the session state are stored as one pair in a single
        // mutableStateOf. One assignment therefore changes both, and the screen never recomposes
        // with only one of them updated.
        val tunnel = mutableStateOf(ConnectionState.DISCONNECTED to VpnSessionState())
        compose.setContent {
            // Reading tunnel.value inside setContent subscribes the composition to it, which is
            // what makes the later assignment redraw the screen.
            VpnUiHelper.HomeScreen(ConsumerUiState(session = session), tunnel.value.first, tunnel.value.second, vm)
        }
        compose.onNodeWithText("ПОДКЛЮЧИТЬ").assertExists()
        compose.onNodeWithText("Не подключено").assertExists()
        compose.onNodeWithText("Купить Premium ›").assertExists()

        // A host under vpn2. is labelled the Netherlands, and with no reported channel count the
        // card shows the minimum of seven.
        tunnel.value = ConnectionState.CONNECTED to
            VpnSessionState(assignedIp = "10.8.0.2", serverHost = "vpn2.example.net", connectedSince = System.currentTimeMillis(), totalChannels = 3)
        // The finders wait for the test rule to become idle, so these checks see the recomposition
        // that the assignment caused.
        compose.onNodeWithText("ОТКЛЮЧИТЬ").assertExists()
        compose.onNodeWithText("Нидерланды").assertExists()
        compose.onNodeWithText("7 каналов").assertExists()
    }
}
