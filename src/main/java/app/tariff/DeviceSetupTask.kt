/*
 * Signs a device in with a Google or phone credential on the IO dispatcher, persists the returned
 * session, clears pendingAuth and switches the UI to the home page. It decides on
 * background-reliability onboarding by comparing a stored prompt token with one built from the
 * manufacturer's profile family. A DeviceLimitException leaves pendingAuth as it is and exposes
 * the returned devices so one can be chosen for revocation. Any other failure clears pendingAuth
 * and shows a message, and each path sets busy to false.
 */
package app.tariff

import account.api.AccountSession
import account.api.DeviceLimitException
import account.api.CalsaTraApi
import app.controlplane.OemProfiles
import android.app.Application
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import account.api.GoogleAccountRequest
import account.api.PhoneCodeVerificationRequest

class DeviceSetupTask(
    private val credential: AuthCredential,
    private val viewModel: AccountViewModel,
    private val selectedServerTier: String?
) {
    suspend fun run() {
        try {
            val app = viewModel.getApplication<Application>()

            // Both branches forward selectedServerTier unchanged, including null.
            val session: AccountSession = when (credential) {
                is GoogleCredential -> withContext(Dispatchers.IO) {
                    CalsaTraApi.googleSignIn(app, credential.idToken, credential.nonce, selectedServerTier)
                }
                is PhoneCredential -> withContext(Dispatchers.IO) {
                    CalsaTraApi.phoneSignIn(app, credential.challengeId, credential.code, selectedServerTier)
                }
            }

            viewModel.persistAccount(session)
            viewModel.pendingAuth = null
            val profile = OemProfiles.forManufacturer(Build.MANUFACTURER)
            // A family of "F" gives "F:onboarding-v2"; changing the suffix makes every stored
            // token stale, so onboarding shows again.
            val backgroundPromptToken = profile.family + ":onboarding-v2"
            // True when no token is stored (null) or the stored one differs from the current
            // device's family token.
            val needsBackgroundOnboarding =
                app.getSharedPreferences("calsatra_background_reliability", android.content.Context.MODE_PRIVATE)
                    .getString("prompt_token", null) != backgroundPromptToken

            viewModel.state.update { uiState ->
                uiState.copy(
                    session = session,
                    busy = false,
                    error = null,
                    page = Page.HOME,
                    devices = emptyList(),
                    showBackgroundOnboarding = needsBackgroundOnboarding,
                    phoneChallenge = null
                )
            }
            // If this throws, the generic catch sets an error even though the session is already
            // persisted and shown.
            viewModel.refreshAccount()
        } catch (error: DeviceLimitException) {
            // Limit reached: surface it so the flow can ask which device to revoke.
            viewModel.state.update { uiState ->
                uiState.copy(
                    busy = false,
                    error = "Выберите устройство, доступ которого будет отозван",
                    replacementDevices = error.devices
                )
            }
        } catch (error: Exception) {
            // Unlike the device-limit branch, the pending credential is dropped here.
            viewModel.pendingAuth = null
            val errorMessage = AccountViewModel.errorMessage(error)
            viewModel.state.update { uiState ->
                uiState.copy(busy = false, error = errorMessage)
            }
        }
    }
}
