/*
 * Reloads one support ticket by its id with the account's device token on the IO dispatcher and
 * stores it as openTicket. On failure it sets the error message instead, and busy is cleared
 * either way. The class is itself a suspend function of CoroutineScope, so it can be passed
 * wherever such a function is expected; invoke ignores the scope and delegates to run.
 */
package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import account.api.SupportTicket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import account.api.GetSupportTicketRequest

class FetchProfileTask(
    private val account: AccountSession,
    private val ticket: SupportTicket,
    private val viewModel: AccountViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val refreshedTicket = withContext(Dispatchers.IO) {
                CalsaTraApi.getSupportTicket(ticket.id, account.deviceToken)
            }

            // The fetched ticket replaces openTicket whole, and any existing error is left
            // untouched on success.
            viewModel.state.update { uiState ->
                uiState.copy(busy = false, openTicket = refreshedTicket)
            }
        } catch (error: Exception) {
            val errorMessage = AccountViewModel.errorMessage(error)

            viewModel.state.update { uiState ->
                uiState.copy(busy = false, error = errorMessage)
            }
        }
    }
}
