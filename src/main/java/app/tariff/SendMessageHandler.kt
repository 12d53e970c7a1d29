/*
 * Acts as a (subject, message) callback. It files a support ticket for the current session in the
 * view model's scope and merges the result into state, marking state busy while the request runs.
 */
package app.tariff

import account.api.CalsaTraApi
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SendMessageHandler(
    private val viewModel: AccountViewModel,
    private val loadingFlag: androidx.compose.runtime.MutableState<Boolean>,
) : (String, String) -> Unit {
    override fun invoke(subject: String, message: String) {
        // The flag is cleared first, even when there is no session and nothing is sent.
        loadingFlag.value = false
        viewModel.state.value.session?.let { account ->
            viewModel.state.update { it.copy(busy = true, error = null) }
            viewModel.viewModelScope.launch {
                // On success, any ticket with the same id is dropped before the new one is
                // appended, so it is listed once. Failure clears busy and sets error.
                runCatching {
                    withContext(Dispatchers.IO) { CalsaTraApi.createSupportTicket(subject, message, account.deviceToken) }
                }.onSuccess { ticket ->
                    viewModel.state.update { it.copy(busy = false, error = null, tickets = it.tickets.filterNot { old -> old.id == ticket.id } + ticket, tariffNotice = "Обращение отправлено", serviceNotice = AppText.get("9g1WXielk1Y3dhZnVzcnx4f39vbJWPBQ")) }
                }.onFailure { error ->
                    viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(error)) }
                }
            }
        }
    }
}
