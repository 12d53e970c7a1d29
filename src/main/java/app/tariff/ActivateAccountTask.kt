/*
 * Fetches the account status on the IO dispatcher, rejects a disabled account, stores the status
 * and reloads the session into UI state. It then either reports an exhausted free quota or builds
 * a VPN config and starts it. The config goes through the view model's startConnection callback
 * when one is set, otherwise through startVpn. Any exception becomes the UI error message, and
 * busy is cleared on every exit.
 */
package app.tariff

import account.api.AccountSession
import account.api.AccountStore
import account.api.CalsaTraApi
import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import account.api.GetAccountStatusRequest

class ActivateAccountTask(
    private var account: AccountSession,
    private val viewModel: AccountViewModel
) {
        suspend fun run() {
            try {
                val status = withContext(Dispatchers.IO) { CalsaTraApi.getAccountStatus(account.deviceToken) }

                // check throws IllegalStateException with this message, which the catch below
                // turns into the shown error.
                check(status.enabled) { "Аккаунт отключён" }

                val application = viewModel.getApplication<Application>()
                AccountStore.updateAccountStatus(application, status)
                // Reload after storing so the session reflects the new status; if the store
                // returns null, the previous session is kept.
                account = AccountStore.loadAccountSession(application) ?: account
                viewModel.state.update { it.copy(session = account, error = null) }

                // Only the free tier with zero or negative remaining bytes stops here; the return
                // skips connecting, but finally still clears busy.
                if (viewModel.tierOf(account) == "free" && account.freeRemainingBytes <= 0L) {
                    viewModel.state.update { uiState ->
                        uiState.copy(
                            error = "Лимит Free 10 ГиБ исчерпан до ${viewModel.formatDate(account.quotaResetsAt)}"
                        )
                    }
                    return
                }

                val config = viewModel.buildVpnConfig(account)

                // Read into a local so the null check and the call use the same value.
                val startConnection = viewModel.startConnection
                if (startConnection != null) {
                    startConnection(config)
                } else {
                    viewModel.startVpn(application, config)
                }
            } catch (error: Exception) {
                val errorMessage = AccountViewModel.errorMessage(error)

                viewModel.state.update { uiState ->
                    uiState.copy(error = errorMessage)
                }
            } finally {
                // Runs after success, after the quota return and after a caught error.
                viewModel.state.update { it.copy(busy = false) }
            }
        }
}
