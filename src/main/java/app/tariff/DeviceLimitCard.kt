/*
 * Shows the Free-plan traffic card: a header row with the used amount and the limit, a progress
 * bar, and the date the limit refreshes. The caller supplies progress separately from used and
 * limit, so the card never computes the fraction itself.
 */
package app.tariff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.tariff.AppTheme.borderColor
import app.tariff.AppTheme.mutedColor
import app.tariff.AppTheme.primaryColor
import app.tariff.AppTheme.secondaryColor
import app.tariff.AppTheme.warningColor
import app.vpn.ui.VpnUiHelper

@Composable
internal fun DeviceLimitCard(progress: Float, used: Long, limit: Long, resetAt: String) {
    Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Лимит Free", color = primaryColor, fontWeight = FontWeight.SemiBold)
            // The text comes straight from used and limit, so it can disagree with the bar if the
            // caller's progress is derived differently.
            Text("${formatGigabytes(used)} / ${formatGigabytes(limit)}", color = mutedColor)
        }
        // Progress is passed as a lambda that the indicator reads when it draws.
        LinearProgressIndicator(
            { progress },
            Modifier.fillMaxWidth().height(7.dp).clip(CircleShape),
            color = if (progress >= 1f) warningColor else secondaryColor,
            trackColor = borderColor,
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
        )
        Text(
            "Обновится ${VpnUiHelper.formatShortDate(resetAt)} · лимит отдельный для каждого устройства",
            color = mutedColor,
            fontSize = 11.sp,
        )
    }
}
