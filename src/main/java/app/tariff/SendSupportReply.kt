package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import account.api.SupportTicket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the reply, reloads the ticket and the ticket list, and stores them in the state.
suspend fun sendSupportReply(session: AccountSession, ticket: SupportTicket, reply: String, viewModel: AccountViewModel, onDone: () -> Unit) {
    try {
        val deviceToken = session.deviceToken
        val ticketId = ticket.id
        val text = reply.trim()
        // The reply is sent before the ticket is reloaded, so the reloaded ticket already includes
        // it.
        withContext(Dispatchers.IO) {
            CalsaTraApi.sendSupportMessage(ticketId, text, deviceToken)
        }
        val updatedTicket = withContext(Dispatchers.IO) {
            CalsaTraApi.getSupportTicket(ticketId, deviceToken)
        }
        val tickets = CalsaTraApi.supportTickets(deviceToken)
        val stateField = viewModel.state
        // Retries until no other write lands between the read and compareAndSet, so other state
        // fields are kept and busy is cleared in the same write.
        while (true) {
            val current = stateField.value
            val match = current.copy(busy = false, tickets = tickets, openTicket = updatedTicket)
            if (stateField.compareAndSet(current, match)) break
        }
        onDone()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // Any other failure in sending or reloading ends here: busy is cleared, the error is shown, and
        // onDone is not called.
        val stateField = viewModel.state
        while (true) {
            val current = stateField.value
            val match = current.copy(busy = false, error = AccountViewModel.errorMessage(error))
            if (stateField.compareAndSet(current, match)) return
        }
    }
}
