/*
 * Renders one ticket row chosen by index and builds a callback that passes four bounds on to an
 * autofill request.
 */
package app.tariff

import android.view.autofill.AutofillManager
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import account.api.SupportTicket
import app.vpn.ui.VpnUiHelper

/** Renders one support ticket row. */
@Composable
fun LazyItemScope.TicketItem(
    index: Int,
    tickets: List<SupportTicket>,
    viewModel: AccountViewModel,
) {
    // The index must lie within tickets, or this throws IndexOutOfBoundsException.
    val ticket = tickets[index]
    // Keyed on both the view model and the ticket, so a new OpenTicketAction is created only when
    // either changes.
    val onOpen = remember(viewModel, ticket) { OpenTicketAction(viewModel, ticket) }
    VpnUiHelper.TicketRow(ticket = ticket, onOpen = onOpen)
}

/** Requests autofill for the node with the given bounds. */
internal fun requestAutofillFor(autofill: Z.b_2, node: u0.F_2): (Int, Int, Int, Int) -> Unit =
    { left, top, right, bottom ->
        autofill.f.set(left, top, right, bottom)
        val nodeId = node.e
        (autofill.a.e as AutofillManager).requestAutofill(autofill.c, nodeId, autofill.f)
    }
