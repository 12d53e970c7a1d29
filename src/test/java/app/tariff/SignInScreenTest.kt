/*
 * Builds the signed-out screen through AppBackgroundContent. It checks that the phone sign-in
 * button becomes enabled only once the consent toggle is on and the number field is not blank.
 */
package app.tariff

import account.api.AuthenticationMethods
import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.ConnectionState
import app.controlplane.VpnSessionState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The screen AppBackgroundContent draws with no session: the sign-in card and its consent gate. */
@RunWith(AndroidJUnit4::class)
class SignInScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun phoneSignInWaitsForConsentAndNumber() {
        val viewModel = AccountViewModel(ApplicationProvider.getApplicationContext<Application>())
        val state = mutableStateOf(ConsumerUiState(authenticationMethods = AuthenticationMethods(true, true, "2026-09-20")))
        compose.setContent {
            // AppBackgroundContent returns a composable lambda, which the trailing () calls inside
            // setContent. The connection state and the session state are fixed at disconnected and
            // empty.
            AppBackgroundContent(viewModel, state, mutableStateOf(ConnectionState.DISCONNECTED), mutableStateOf(VpnSessionState()))()
        }
        compose.onNodeWithText("Один вход — сразу к защищённому соединению").assertExists()
        compose.onNodeWithText("или").assertExists()
        val phoneButton = compose.onNodeWithText("Войти по номеру телефона")
        phoneButton.assertIsNotEnabled()
        // Consent alone is not enough while the number is blank.
        compose.onNode(isToggleable()).performClick()
        phoneButton.assertIsNotEnabled()
        compose.onNodeWithText("Номер телефона").performTextInput("+7 900 000-00-00")
        // With consent already on, a non-blank number is the last condition, so the button becomes
        // enabled.
        phoneButton.assertIsEnabled()
    }
}
