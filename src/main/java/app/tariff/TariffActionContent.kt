/*
 * Renders the action area of a tariff card as a callable Compose object. Invoking it emits a
 * centered column whose first line is the connect or disconnect label, chosen only by
 * isSubscribed. The three flags then decide what follows the label, and offer is read only for its
 * assignedIp when the recommended row is shown.
 */
package app.tariff

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.controlplane.VpnSessionState

/** Action label of a tariff card: ОТКЛЮЧИТЬ when subscribed, ПОДКЛЮЧИТЬ otherwise;
 *  below it either a progress spinner or the "АВТОПОВТОР · ip" row. */
class TariffActionContent(
    val isSubscribed: Boolean,
    val isLocked: Boolean,
    val isRecommended: Boolean,
    val offer: VpnSessionState
) {
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = if (isSubscribed) "ОТКЛЮЧИТЬ" else "ПОДКЛЮЧИТЬ",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The spinner needs all three conditions. isRecommended is tested in the second
                // branch, so a recommended card shows the auto-repeat row whether or not it is
                // subscribed. A card that is subscribed, locked and not recommended shows the
                // label alone, as does any unsubscribed card that is not recommended.
                if (isSubscribed && !isLocked && !isRecommended) {
                    Spacer(Modifier.height(10.dp))
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else if (isRecommended) {
                    // Auto-renewing plan: show the assigned IP
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "АВТОПОВТОР · " + offer.assignedIp,
                        color = Color.White.copy(alpha = 0.82f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
