/*
 * Chooses which screen to compose from the current account UI state, and while work is in progress
 * lays a dimming progress overlay over it. With no session the setup screen is shown. Otherwise
 * the background onboarding flag takes priority over the page selection, and only then does the
 * page value pick a screen. The three State holders are read inside invoke, so any change to them
 * triggers recomposition and a fresh choice. Whether the overlay appears is decided separately
 * from which screen was chosen.
 */
package app.tariff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import app.screens.Screens
import app.controlplane.ConnectionState
import app.controlplane.VpnSessionState

class AppBackgroundContent(
    val viewModel: AccountViewModel,
    val uiState: State<ConsumerUiState>,
    val connectionState: State<ConnectionState>,
    val cachedState: State<VpnSessionState>
) {
    /**
     * As an operator, the instance is called like a composable function: AppBackgroundContent(...)().
     */
    @Composable
    operator fun invoke() {
        val session = uiState.value.session
        // A missing session sends the user to setup ahead of every other flag, including
        // showBackgroundOnboarding and page.
        if (session == null) {
            Screens.setupScreen(uiState.value, viewModel)
        } else if (uiState.value.showBackgroundOnboarding) {
            Screens.backgroundOnboardingScreen(viewModel)
        } else {
            when (uiState.value.page) {
                Page.HOME -> {
                    // Only the home screen receives the connection and cached session states; the
                    // other pages get at most the UI state and the view model.
                    Screens.homeScreen(uiState.value, connectionState.value, cachedState.value, viewModel)
                }
                Page.SETTINGS -> {
                    Screens.settingsScreen(uiState.value, viewModel)
                }
                Page.SECURITY -> {
                    Screens.securityScreen(uiState.value, viewModel)
                }
                Page.DEVICES -> {
                    Screens.devicesScreen(uiState.value, viewModel)
                }
                Page.BACKGROUND -> {
                    Screens.backgroundScreen(viewModel)
                }
                Page.SUPPORT -> {
                    Screens.supportScreen(uiState.value, viewModel)
                }
                Page.TARIFFS -> {
                    Screens.tariffsScreen(uiState.value, viewModel)
                }
                Page.PROFILE -> {
                    Screens.profileScreen(uiState.value, viewModel)
                }
                else -> {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
        // The overlay appears whenever busy is set, except on the home page while the connection
        // is active. For example, busy on SETTINGS shows it, but busy on HOME with an active
        // connection does not.
        if (uiState.value.busy && (uiState.value.page != Page.HOME || !connectionState.value.isActive())) {
            val background = Modifier.fillMaxSize().background(
                Color.Black.copy(alpha = 0.42f),
                RectangleShape
            )
            Box(background, contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AppTheme.secondaryColor)
            }
        }
    }
}
