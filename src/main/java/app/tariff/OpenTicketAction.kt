package app.tariff

import account.api.SupportTicket
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Opens a support ticket for the current session; does nothing without a session. */
internal class OpenTicketAction(
    private val viewModel: AccountViewModel,
    private val ticket: SupportTicket,
) : Function0<Unit> {
    override fun invoke() {
        // The session is read once, and the task keeps it even if the state changes later.
        val session = viewModel.state.value.session ?: return
        // Marks busy and clears the previously opened ticket before the fetch, so the old one is
        // not shown meanwhile.
        viewModel.state.update { it.copy(busy = true, openTicket = null) }
        viewModel.viewModelScope.launch(block = FetchProfileTask(session, ticket, viewModel))
    }
}
