package app.tariff

import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun signInWithGoogleJob(viewModel: AccountViewModel) {
    try {
        val nonce = withContext(Dispatchers.IO) {
            CalsaTraApi.googleNonce()
        }
        // busy is cleared before the Google window opens; a null launchGoogleSignIn becomes an error
        // message instead.
        val startGoogle = viewModel.launchGoogleSignIn ?: error("Окно входа Google недоступно")
        viewModel.state.update { it.copy(busy = false) }
        startGoogle(nonce.value)
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
