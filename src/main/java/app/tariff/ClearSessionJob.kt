package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun clearSessionJob(
    repository: AccountSession,
    token: String,
    provider: String,
    viewModel: AccountViewModel,
) {
    try {
        val deviceToken = repository.deviceToken
        withContext(Dispatchers.IO) {
            CalsaTraApi.deleteAccount(token, provider, deviceToken)
        }
        viewModel.lastNonce = null
        // VPN stop and logout run only after the server accepts the deletion; on failure the
        // session stays.
        AccountViewModel.stopVpn(viewModel.application())
        viewModel.logout()
    } catch (throwable: Exception) {
        // lastNonce is cleared on the failure path too.
        viewModel.lastNonce = null
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
