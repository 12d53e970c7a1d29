package app.tariff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import components.StatItem
import app.controlplane.VpnSessionState
import app.tariff.AppTheme.backgroundColor
import app.tariff.AppTheme.errorColor
import app.tariff.AppTheme.formatSpeed
import app.tariff.AppTheme.lavenderColor
import app.tariff.AppTheme.mutedColor
import app.tariff.AppTheme.primaryColor
import app.tariff.AppTheme.secondaryColor
import app.tariff.AppTheme.violetColor

/**
 * The button sets showDialog to true, which opens the deletion dialog. Its label comes from
 * ButtonContent.DELETE_ACCOUNT_BUTTON, so it is changed there rather than here.
 */
@Composable
fun DeleteAccountContent(showDialog: MutableState<Boolean>) {
    Column(Modifier.padding(18.dp)) {
        Text("Удаление аккаунта", color = primaryColor, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(5.dp))
        Text(
            "Будут удалены профиль, устройства, обращения и ключи доступа. Действие нельзя отменить.",
            color = mutedColor,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(12.dp))
        OutlinedButton(
            onClick = { showDialog.value = true },
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, errorColor.copy(alpha = 0.65f)),
            content = { ButtonContent.DELETE_ACCOUNT_BUTTON() },
        )
    }
}

@Composable
fun ProfileHeader(state: ConsumerUiState) {
    // If the profile is null, the avatar shows "V", the name and contact lines are empty, and the
    // plan label reads "Free".
    Row(
        modifier = Modifier.fillMaxWidth().padding(17.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(violetColor, secondaryColor))),
            contentAlignment = Alignment.Center,
        ) {
            // First letter of the name, "V" when there is no profile or the name is empty
            val initial = state.session?.nickname?.firstOrNull()?.uppercase() ?: "V"
            Text(initial, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the name column all the leftover width, which keeps the plan label
        // pinned to the end of the row.
        Column(Modifier.padding(start = 13.dp).weight(1f)) {
            val profile = state.session
            Text(profile?.nickname ?: "", color = primaryColor, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            // Phone sign-ins show the phone number, all others the e-mail
            val contact = if (profile?.authenticationMethod == "phone") profile.phoneMasked else profile?.email ?: ""
            // The empty-string fallback belongs only to the e-mail branch. The phone branch passes
            // profile.phoneMasked through unchanged.
            Text(contact, color = mutedColor, fontSize = 12.sp)
        }
        // Only the exact value "premium" counts as Premium. Any other plan, or a missing profile,
        // shows "Free" in the accent colour.
        Text(
            if (state.session?.entitlementTier == "premium") "Premium" else "Free",
            color = if (state.session?.entitlementTier == "premium") lavenderColor else secondaryColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
fun ConnectionStatsRow(stats: VpnSessionState) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 13.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
    ) {
        StatItem("Скорость ↓", formatSpeed(stats.downloadSpeed))
        StatItem("Скорость ↑", formatSpeed(stats.uploadSpeed))
        // Zero counts as measured and shows as "0 мс". Only values below zero show the dash.
        val rtt = stats.pingMs
        // A negative round-trip time means it has not been measured
        StatItem("RTT", if (rtt >= 0L) "$rtt мс" else "—")
    }
}

/**
 * The Box fills the window, so the background covers all of it, not only the area that content takes up.
 */
@Composable
fun AppBackground(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(backgroundColor)) {
        content()
    }
}
