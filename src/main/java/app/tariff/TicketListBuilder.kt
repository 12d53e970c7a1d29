package app.tariff

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Builds the profile list: fixed items around the support tickets,
 * with the error item always last.
 */
internal class TicketListBuilder(
    private val navigation: MutableState<ScreenNavigation?>,
    private val state: ConsumerUiState,
    private val viewModel: AccountViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            ErrorOrNothing(viewModel = viewModel)
        }
        lazyListScope.item(content = ProfileItems.header)
        lazyListScope.item {
            VpnUiHelper.TopBar(navigation = navigation)
        }
        // The list is read once, so the item count and the key lambda use the same list.
        val tickets = state.tickets
        if (tickets.isEmpty()) {
            // An empty list gets a single placeholder item instead of ticket rows.
            lazyListScope.item(content = ProfileItems.emptyTickets)
        } else {
            // Ticket ids are the item keys and must be unique. Duplicate keys make the lazy list
            // throw.
            lazyListScope.items(count = tickets.size, key = { index -> tickets[index].id }) { index ->
                TicketItem(index = index, tickets = tickets, viewModel = viewModel)
            }
        }
        // Added last, after the tickets or the placeholder.
        lazyListScope.item {
            ErrorItem(errorMessage = state.error, viewModel = viewModel)
        }
    }
}
