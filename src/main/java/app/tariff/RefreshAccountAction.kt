package app.tariff

import android.app.Application
import account.api.AccountSession
import account.api.AccountStore
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.tariff.AccountViewModel.Companion.errorMessage
import account.api.GetAccountStatusRequest
import account.api.ListDevicesRequest

/**
 * Fetches status, device list and tickets, then publishes them together; any failure leaves those
 * fields unchanged and only sets error. Nothing is published once the account is no longer the shown one.
 */
class RefreshAccountAction(
    private val account: AccountSession,
    private val viewModel: AccountViewModel,
) {
    suspend fun run() {
        try {
            val status = withContext(Dispatchers.IO) { CalsaTraApi.getAccountStatus(account.deviceToken) }
            // After a sign-out (or another sign-in) while a request ran, nothing of this account is stored or shown.
            if (viewModel.state.value.session?.accountId != account.accountId) return
            // Thrown so a disabled account takes the catch path and nothing is stored or fetched.
            if (!status.enabled) error("Аккаунт отключён")
            AccountStore.updateAccountStatus(viewModel.getApplication<Application>(), status)
            // Falls back to the current session when the store returns null.
            val freshAccount = AccountStore.loadAccountSession(viewModel.getApplication<Application>()) ?: account
            val devices = withContext(Dispatchers.IO) { CalsaTraApi.listDevices(account.deviceToken) }
            val tickets = CalsaTraApi.supportTickets(account.deviceToken)
            if (viewModel.state.value.session?.accountId != account.accountId) return
            viewModel.state.update { it.copy(session = freshAccount, error = null, devices = devices, tickets = tickets) }
            // Reached only after state holds the fresh session.
            viewModel.handleAccountUpdate(account, freshAccount)
        } catch (error: Exception) {
            viewModel.state.update { it.copy(error = errorMessage(error)) }
        }
    }
}
