/*
 * Renders one summary row under a small title, with a location label, a channel count and a time
 * string separated by bullets. Each slot shows a fixed placeholder when connected is false, and
 * server, channels and time are then never read.
 */
package app.tariff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.tariff.AppTheme.mutedColor
import app.tariff.AppTheme.primaryColor

@Composable
fun SessionInfoContent(connected: Boolean, server: String, channels: Int, minChannels: Int, time: String, modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text("Текущая сессия", color = primaryColor, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Display label derived from the server host
            val location = if (connected) {
                // Trimming and lowercasing first lets " VPN2.Host.com " pass the same checks as
                // "vpn2.host.com".
                val host = server.trim().lowercase()
                // The Netherlands checks run before the Germany checks, so "vpn.nl.example" both
                // contains ".nl." and starts with "vpn." but gets the first label.
                if (host.isBlank()) {
                    "Сервер"
                } else if (host == "203.0.113.10" || host.startsWith("vpn2.") || host.contains(".nl.")) {
                    "Нидерланды"
                } else if (host == "203.0.113.20" || host.startsWith("vpn1.") || host == "203.0.113.30" ||
                    host.startsWith("vpn.") || host.startsWith("node.")
                ) {
                    "Германия"
                } else {
                    host.substringBefore('.').uppercase()
                }
            } else {
                "Не подключено"
            }
            // The weights 1.2 and 1 split the width left after the unweighted bullets and time,
            // and a long location is cut with an ellipsis.
            Text(
                location,
                Modifier.weight(1.2f),
                color = mutedColor,
                fontSize = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text("•", color = mutedColor, fontSize = 9.sp)
            // With channels = 0 and minChannels = 4 this reads "7 каналов", and with channels = 12
            // it reads 12 whatever minChannels is.
            val channelsText = if (connected) {
                // Without a reported count, fall back to the minimum, but never below 7
                val count = channels.takeIf { it > 0 } ?: minChannels.coerceAtLeast(7)
                "$count каналов"
            } else {
                "— каналов"
            }
            Text(channelsText, Modifier.weight(1f), color = mutedColor, fontSize = 10.sp, maxLines = 1)
            Text("•", color = mutedColor, fontSize = 9.sp)
            Text(if (connected) time else "--:--:--", color = mutedColor, fontSize = 10.sp, maxLines = 1)
        }
    }
}
