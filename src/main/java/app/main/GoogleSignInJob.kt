/*
 * Fetches a Google ID token for the given nonce and hands both to the activity's view model. On
 * any Exception it logs the exception class and message, clears the pending sign-in fields, and
 * ends the busy state with an error message.
 */
package app.main

import account.api.CredentialHelper
import android.util.Log
import app.tariff.AccountViewModel
import kotlinx.coroutines.flow.update
import ru.calsatra.network.MainActivity

internal suspend fun googleSignInJob(activity: MainActivity, nonce: String) {
    try {
        val googleIdToken = CredentialHelper.fetchGoogleIdToken(activity, nonce)
        activity.viewModel.onGoogleIdToken(googleIdToken, nonce)
    } catch (throwable: Exception) {
        Log.e("CalsaTraAuth", "Google sign-in failed: " + throwable.javaClass.name + ": " + throwable.message)
        val viewModel = activity.viewModel
        viewModel.pendingAuth = null
        viewModel.pendingGoogleNonce = null
        viewModel.state.update { state ->
            state.copy(busy = false, error = AccountViewModel.errorMessage(throwable))
        }
    }
}
