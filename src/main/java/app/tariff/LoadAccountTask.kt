/*
 * Fetches the account status on the IO dispatcher and stores it. It then reloads the session from
 * the store, publishes it to the view model's state and passes the old and new sessions to
 * handleAccountUpdate. The finally block clears subscriptionSyncRequested on every exit path,
 * including the early return.
 */
package app.tariff

import android.app.Application
import account.api.AccountSession
import account.api.AccountStore
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import account.api.GetAccountStatusRequest

class LoadAccountTask(
    private val account: AccountSession,
    private val viewModel: AccountViewModel,
    private val reportError: Boolean,
) {
    suspend fun run() {
        try {
            val status = withContext(Dispatchers.IO) { CalsaTraApi.getAccountStatus(account.deviceToken) }
            // After a sign-out (or another sign-in) while the request ran, nothing of this account is stored or shown.
            if (viewModel.state.value.session?.accountId != account.accountId) return
            // A disabled account becomes an exception, so it takes the same catch path as a
            // network failure.
            if (!status.enabled) error("Аккаунт отключён")
            AccountStore.updateAccountStatus(viewModel.getApplication<Application>(), status)
            // If the store yields no session, the session passed in is published instead.
            val freshAccount = AccountStore.loadAccountSession(viewModel.getApplication<Application>()) ?: account
            viewModel.state.update { it.copy(session = freshAccount, error = null) }
            viewModel.handleAccountUpdate(account, freshAccount)
        } catch (error: Exception) {
            // The message reaches state only when reportError is true.
            if (reportError) viewModel.state.update { it.copy(error = AccountViewModel.errorMessage(error)) }
        } finally {
            viewModel.subscriptionSyncRequested.set(false)
        }
    }
}
