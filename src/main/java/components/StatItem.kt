/*
 * Stacks two texts with no state or click handling: the caption in the muted colour, and the value
 * below it in the primary colour at semi-bold weight.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.tariff.AppTheme

/**
 * One figure of the connection stats row: a small caption above its value.
 */
@Composable
fun StatItem(label: String, value: String) {
    // The horizontal padding keeps items placed side by side 20 dp apart, and centring lines up a
    // short caption with a longer value.
    Column(Modifier.padding(horizontal = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = AppTheme.mutedColor, fontSize = 11.sp)
        Text(value, color = AppTheme.primaryColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
