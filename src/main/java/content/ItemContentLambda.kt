package content

import account.api.SupportMessage
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * An item of the support chat's message list (DispatchFunction kind 3): kind 1 draws the message
 * at the item's index of [captured], the ticket's messages: author, text and time as sent.
 */
class ItemContentLambda(@JvmField val kind: Int, @JvmField val captured: Any?) {
    @Composable
    operator fun invoke(index: Int) {
        val message = (captured as List<*>)[index] as SupportMessage
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text(message.author, style = MaterialTheme.typography.labelSmall)
            Text(message.message)
            Text(message.createdAt, style = MaterialTheme.typography.labelSmall)
        }
    }
}
