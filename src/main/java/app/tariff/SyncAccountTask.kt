/*
 * Refreshes the support ticket list and, when a ticket id is given, that ticket too, then writes
 * both into the view model's state. It clears supportRequested at the end.
 */
package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import account.api.GetSupportTicketRequest

class SyncAccountTask(
    private val account: AccountSession,
    private val ticketId: String?,
    private val viewModel: AccountViewModel,
) {
    suspend fun run() {
        try {
            val tickets = CalsaTraApi.supportTickets(account.deviceToken)
            // Skipped when ticketId is null.
            val ticket = ticketId?.let { withContext(Dispatchers.IO) { CalsaTraApi.getSupportTicket(it, account.deviceToken) } }
            // The fetched ticket replaces openTicket only if the open ticket still has that id. If
            // another ticket was opened meanwhile, or nothing was fetched, openTicket stays as it
            // is.
            viewModel.state.update { it.copy(tickets = tickets, openTicket = if (it.openTicket?.id == ticketId && ticket != null) ticket else it.openTicket) }
        } catch (error: Exception) {
            // Ошибка обновления обращений молча игнорируется
        } finally {
            viewModel.supportRequested.set(false)
        }
    }
}
