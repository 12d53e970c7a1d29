// Stand-in for compose-ui's internal androidx.compose.ui.node.LayoutNode (R8 name u0.F_2), with only
// the member app/tariff/TicketListLambda.kt's requestAutofillFor reads: e, the node's semantics id.
package u0

class F_2(@JvmField val e: Int)
