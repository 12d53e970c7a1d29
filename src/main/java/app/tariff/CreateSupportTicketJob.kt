/*
 * Creates a support ticket from the trimmed subject and message on the IO dispatcher, then reloads
 * the ticket list and publishes both with busy cleared. Any Exception instead clears busy and
 * stores the formatted error message.
 */
package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun createSupportTicketJob(
    session: AccountSession,
    subject: String,
    message: String,
    viewModel: AccountViewModel,
) {
    try {
        val deviceToken = session.deviceToken
        // Trimming keeps surrounding whitespace in the title and details from being sent.
        val title = subject.trim()
        val details = message.trim()
        val ticket = withContext(Dispatchers.IO) {
            CalsaTraApi.createSupportTicket(title, details, deviceToken)
        }
        val tickets = CalsaTraApi.supportTickets(deviceToken)
        viewModel.state.update { it.copy(busy = false, tickets = tickets, openTicket = ticket) }
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
