package content

import account.api.SupportMessage
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.tariff.AppTheme
import app.vpn.ui.VpnUiHelper

/**
 * An item of the support chat's message list (DispatchFunction kind 3): kind 1 draws the message
 * at the item's index of [captured], the ticket's messages.
 */
class ItemContentLambda(@JvmField val kind: Int, @JvmField val captured: Any?) {
    @Composable
    operator fun invoke(index: Int) {
        val message = (captured as List<*>)[index] as SupportMessage
        // The user's own messages sit on the right in the active colour.
        val own = message.author == "user"
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = if (own) Alignment.CenterEnd else Alignment.CenterStart) {
            Surface(shape = RoundedCornerShape(14.dp), color = if (own) AppTheme.activeColor else AppTheme.surfaceColor) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Text(message.message, color = AppTheme.primaryColor, fontSize = 14.sp)
                    Text(VpnUiHelper.formatShortDate(message.createdAt), color = AppTheme.mutedColor, fontSize = 10.sp)
                }
            }
        }
    }
}
