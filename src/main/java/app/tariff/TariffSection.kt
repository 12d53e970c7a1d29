/*
 * Shows a full-width tariff row. The left column holds a caption and the plan name, and the right
 * column holds a status badge and a link-style label. Every text and color switches on isPremium
 * alone.
 */
package app.tariff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TariffSection(isPremium: Boolean) {
    // SpaceBetween pushes the two columns to opposite edges of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text("Текущий тариф", color = AppTheme.mutedColor, fontSize = 11.sp)
            Spacer(modifier = Modifier.height(3.dp))
            // For example, a free user sees "Free" in primaryColor, "БЕСПЛАТНО" in mutedColor and
            // "Купить Premium ›".
            Text(
                text = if (isPremium) "Premium" else "Free",
                color = if (isPremium) AppTheme.secondaryColor else AppTheme.primaryColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // End alignment lines up the badge and the label on the right edge, whatever their widths.
        Column(
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = if (isPremium) "АКТИВЕН" else "БЕСПЛАТНО",
                color = if (isPremium) AppTheme.successColor else AppTheme.mutedColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = if (isPremium) "Тарифы ›" else "Купить Premium ›",
                color = AppTheme.secondaryColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
