package app.tariff

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Builds the profile list: fixed items around the support tickets,
 * with the error item always last.
 */
internal class TicketListBuilder(
    private val navigation: MutableState<Boolean>,
    private val state: ConsumerUiState,
    private val viewModel: AccountViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            ErrorOrNothing(viewModel = viewModel)
        }
        lazyListScope.item { AuthScreenSlots(2, viewModel)() }
        lazyListScope.item {
            // The new-dialog button: it sets navigation, which opens the new-ticket form.
            AuthScreenSlots(3, navigation)()
        }
        // The list is read once, so the item count and the key lambda use the same list.
        val tickets = state.tickets
        if (tickets.isEmpty()) {
            // An empty list gets a single placeholder item instead of ticket rows.
            lazyListScope.item { ComposableLambdas.contentScreen() }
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

/**
 * The notices left by the last sent ticket, or nothing when there are none.
 */
@Composable
internal fun LazyItemScope.ErrorOrNothing(viewModel: AccountViewModel) {
    val state = viewModel.state.collectAsState().value
    val notices = listOfNotNull(state.tariffNotice, state.serviceNotice)
    if (notices.isNotEmpty()) {
        Column {
            notices.forEach { Text(it, color = AppTheme.successColor, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
        }
    }
}
