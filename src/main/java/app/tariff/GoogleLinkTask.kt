/*
 * Fetches a Google nonce on the IO dispatcher, stores it on the view model and passes it to the
 * sign-in launcher. Any exception, including a missing launcher, clears the stored nonce and
 * reports the error.
 */
package app.tariff

import account.api.CalsaTraApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class GoogleLinkTask(
    private val viewModel: AccountViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val nonce = withContext(Dispatchers.IO) { CalsaTraApi.googleNonce() }
            // Kept until the Google confirmation result comes back.
            viewModel.pendingGoogleNonce = nonce.value
            val launcher = viewModel.launchGoogleSignIn
                ?: throw IllegalStateException("Окно подтверждения Google недоступно")
            // Busy is cleared before the launcher opens, because the confirmation result comes
            // back later.
            viewModel.state.update { it.copy(busy = false) }
            launcher.invoke(nonce.value)
        } catch (e: Exception) {
            // The nonce may already be stored when the launcher lookup fails, so it is dropped
            // here as well.
            viewModel.pendingGoogleNonce = null
            viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(e)) }
        }
    }
}
