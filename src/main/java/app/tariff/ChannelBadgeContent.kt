/*
 * Draws a bold dark "?" glyph and, only when count is positive, overlays a small circular
 * error-coloured badge on its top-end corner that shows the count.
 */
package app.tariff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.tariff.AppTheme.errorColor

@Composable
fun ChannelBadgeBlock(count: Int) {
    // The glyph is centred, while the badge uses align(TopEnd) inside this same Box, so the badge
    // overlaps the glyph's corner instead of sitting beside it.
    Box(contentAlignment = Alignment.Center) {
        Text("?", color = Color(0xFF071016), fontSize = 21.sp, fontWeight = FontWeight.Bold)
        // Zero and negative counts draw no badge, so count = -3 shows only the "?".
        if (count > 0) {
            // The 1dp border uses the glyph's dark colour, which outlines the badge where it
            // covers the glyph.
            Surface(
                modifier = Modifier.align(Alignment.TopEnd).padding(2.dp),
                shape = CircleShape,
                color = errorColor,
                border = BorderStroke(1.dp, Color(0xFF071016)),
            ) {
                // Counts above nine are shown as "9+"
                Text(
                    if (count > 9) "9+" else count.toString(),
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
