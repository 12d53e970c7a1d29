package app.tariff

import account.api.AccountSession
import account.api.PhoneAuthChallenge
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun processPaymentJob(
    repository: AccountSession,
    challenge: PhoneAuthChallenge,
    token: String,
    viewModel: AccountViewModel,
) {
    try {
        withContext(Dispatchers.IO) {
            CalsaTraApi.deletePhone(challenge.id, token, repository.deviceToken)
        }
        // VPN stop and logout happen only once deletePhone succeeds; a failure keeps the session
        // and clears busy.
        AccountViewModel.disconnectVpn(viewModel.getApplication())
        viewModel.logout()
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
