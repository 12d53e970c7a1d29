/*
 * Deletes the account with the Google ID token and nonce on the IO dispatcher. On success it
 * clears the pending nonce, stops the VPN and logs out. On failure it clears busy and stores the
 * error, leaving the session in place.
 */
package app.tariff

import android.app.Application
import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun deleteAccountJob(
    session: AccountSession,
    idToken: String,
    nonce: String,
    viewModel: AccountViewModel,
) {
    try {
        val deviceToken = session.deviceToken
        withContext(Dispatchers.IO) {
            CalsaTraApi.deleteAccount(idToken, nonce, deviceToken)
        }
        viewModel.pendingGoogleNonce = null
        // This and logout run only after the server call returned without throwing.
        AccountViewModel.stopVpn(viewModel.getApplication<Application>())
        viewModel.logout()
    } catch (throwable: Exception) {
        // pendingGoogleNonce is cleared on the failure path too.
        viewModel.pendingGoogleNonce = null
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
