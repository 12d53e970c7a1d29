package app.tariff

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
    /**
     * As an operator, the instance is called like a composable function:
     * TariffActionContent(...)().
     */
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Y.c_2.h) {
            Column(
                verticalArrangement = w.j_2.c,
                horizontalAlignment = Y.c_2.q
            ) {
                // The label depends on isSubscribed alone, so a locked or recommended card still
                // reads ОТКЛЮЧИТЬ when subscribed.
                Text(
                    text = if (isSubscribed) "ОТКЛЮЧИТЬ" else "ПОДКЛЮЧИТЬ",
                    color = TariffColors.actionLabel,
                    fontSize = 14.sp,
                    fontWeight = J0.k_2.i
                )
                // The spinner shows only on a subscribed card that is neither locked nor
                // recommended. A recommended card always gets the auto-repeat row, and any other
                // card shows just the label.
                if (isSubscribed && !isLocked && !isRecommended) {
                    Spacer(androidx.compose.foundation.layout.c_2.c(Modifier, 10f))
                    CircularProgressIndicator(
                        modifier = androidx.compose.foundation.layout.c_2.g(Modifier, 24f),
                        color = f0.p_2.c,
                        strokeWidth = 2.dp
                    )
                } else if (isRecommended) {
                    // Auto-renewing plan: show the assigned IP
                    Spacer(androidx.compose.foundation.layout.c_2.c(Modifier, 8f))
                    Text(
                        text = "АВТОПОВТОР · " + offer.assignedIp,
                        color = f0.p_2.b(0.82f, f0.p_2.c),
                        fontSize = 10.sp,
                        fontWeight = J0.k_2.h
                    )
                }
            }
        }
    }
}
