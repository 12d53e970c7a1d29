/*
 * Renders the subscription status, Premium benefits, payment confirmation and support-ticket reply
 * areas of the account screen in Compose. Subscription picks one of three bodies from the session:
 * lifetime access, dated Premium with days left and plan details, or the free tier with a traffic
 * bar and reset date. PremiumFeatures and PaymentSuccess are static summaries that return control
 * through caller callbacks. TicketReplyBar edits a draft held in caller-owned MutableState and
 * hands sending to a remembered task. Date and plan text go through TariffFormat and VpnUiHelper,
 * and date parsing failures fall back to hidden or placeholder text instead of throwing.
 */
package app.tariff

import account.api.AccountSession
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.vpn.ui.VpnUiHelper
import java.time.Duration
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun Subscription(session: AccountSession, isPremium: Boolean, state: ConsumerUiState) {
    Column(modifier = Modifier.padding(18.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Сейчас", color = AppTheme.mutedColor, fontSize = 11.sp)
                Spacer(Modifier.height(2.dp))
                Text(
                    if (isPremium) "Premium" else "Free",
                    color = if (isPremium) AppTheme.secondaryColor else AppTheme.primaryColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold)
            }
            // The badge text checks lifetime first, but its colour follows isPremium alone, so a
            // lifetime session with isPremium false shows the lifetime text in the muted colour.
            Badge(
                if (session.premiumLifetime) "БЕССРОЧНО" else if (isPremium) "АКТИВЕН" else "БЕСПЛАТНО",
                if (isPremium) AppTheme.successColor else AppTheme.mutedColor)
        }
        Spacer(Modifier.height(12.dp))
        if (session.premiumLifetime) {
            Text(
                "Бессрочный доступ — продлевать не нужно",
                color = AppTheme.primaryColor.copy(alpha = 0.9f),
                fontSize = 13.sp)
        } else if (isPremium) {
            val until = session.premiumUntil
            // Remaining days are rounded up; an expired or unparsable date hides the count
            val daysLeft = runCatching {
                // Any started day counts as whole: 1441 minutes gives (1441 + 1439) / 1440 = 2
                // days, and exactly 1440 gives 2879 / 1440 = 1 day. A value that cannot be parsed
                // throws inside runCatching and yields null.
                val minutes = Duration.between(OffsetDateTime.now(), OffsetDateTime.parse(until)).toMinutes()
                if (minutes <= 0L) null else ((minutes + 1439) / 1440).toInt()
            }.getOrNull()
            val untilText = buildString {
                // The short date is appended even when daysLeft is null, so an expired
                // subscription still shows its end date without a count.
                append("до " + VpnUiHelper.formatShortDate(until))
                if (daysLeft != null) {
                    append(" · ")
                    append("$daysLeft ${TariffFormat.pluralForm(daysLeft, "день", "дня", "дней")}")
                }
            }
            Text(untilText, color = AppTheme.primaryColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            val planCode = session.planCode
            val planName = if (planCode != null) {
                // The plan is looked up by code in the loaded tariff list; with duplicate codes
                // the first match wins, and its hours are formatted as a duration.
                val tariffItem = state.tariffs.firstOrNull { it.code == planCode }
                if (tariffItem != null) {
                    TariffFormat.formatDuration(tariffItem.durationHours)
                } else {
                    // Known plan codes when the tariff list does not contain the plan
                    when (planCode) {
                        "android-1m" -> "1 месяц"
                        "android-6m" -> "6 месяцев"
                        "android-15d" -> "15 дней"
                        else -> null
                    }
                }
            } else {
                null
            }
            val planText = planName?.let { "Тариф: $it" }
            // A device limit of zero or below is treated as absent and left out of the details
            // line.
            val devicesText = session.deviceLimit.takeIf { it > 0 }?.let { TariffFormat.formatDeviceCount(it) }
            // If both parts are null the joined string is empty, which switches the text below to
            // the automatic-server message.
            val details = listOfNotNull(planText, devicesText).joinToString(" · ")
            Text(
                if (details.isEmpty()) "Сервер выбирается автоматически" else details,
                color = AppTheme.mutedColor,
                fontSize = 12.sp)
        } else {
            val limit = session.freeQuotaBytes
            val left = session.freeRemainingBytes
            // A non-positive limit gives 0 instead of dividing by zero. The ratio is clamped, so
            // remaining traffic above the limit fills the bar and a negative value empties it; for
            // example 1 of 10 gives 0.1, which is at the 10% threshold and turns the bar red.
            val progress = if (limit <= 0L) 0f else (left.toDouble() / limit).coerceIn(0.0, 1.0).toFloat()
            val barHeight = 6.dp
            // Remaining traffic bar, highlighted when 10% or less is left
            Box(
                modifier = Modifier.fillMaxWidth().height(barHeight).clip(CircleShape)
                    .background(AppTheme.borderColor, RectangleShape)) {
                // The fill width is the progress fraction of the track, so a progress of 0 draws
                // nothing over the track colour.
                Box(
                    modifier = Modifier.fillMaxWidth(progress).height(barHeight).clip(CircleShape)
                        .background(if (progress <= 0.1f) AppTheme.errorColor else AppTheme.secondaryColor, RectangleShape))
            }
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "Осталось " + formatGigabytes(left) + " из " + formatGigabytes(limit),
                    color = AppTheme.mutedColor,
                    fontSize = 12.sp)
                // The reset timestamp is shown as day and abbreviated month in Russian; any parse
                // failure shows a dash.
                val resetDate = runCatching {
                    OffsetDateTime.parse(session.quotaResetsAt)
                        .format(DateTimeFormatter.ofPattern("d MMM", Locale("ru")))
                }.getOrDefault("—")
                Text("обновится " + resetDate, color = AppTheme.mutedColor, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun PremiumFeatures(deviceLimit: Int?, isPremium: Boolean, onDevicesClick: (() -> Unit)?) {
    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
        Text(
            if (isPremium) "Что входит" else "В Premium входит",
            color = AppTheme.mutedColor,
            fontSize = 11.sp)
        val spacing = 8.dp
        Spacer(Modifier.height(spacing))
        SelectedLabel("Трафик без ограничений")
        SelectedLabel("Все серверы, лучший выбирается сам")
        if (deviceLimit != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted box takes the remaining width so the optional button sits at the
                // row's end.
                Box(modifier = Modifier.weight(1f)) {
                    val text = if (isPremium) {
                        // For Premium the formatted device count gets its first character
                        // upper-cased before the platform name is added.
                        TariffFormat.formatDeviceCount(deviceLimit).replaceFirstChar { it.uppercase() } + " Android"
                    } else {
                        "До " + deviceLimit + " устройств — зависит от срока"
                    }
                    SelectedLabel(text)
                }
                if (onDevicesClick != null) {
                    TextButton(
                        onClick = onDevicesClick,
                        modifier = Modifier.height(28.dp),
                        contentPadding = PaddingValues(horizontal = spacing, vertical = 0.dp)) {
                        Text("Подробнее")
                    }
                }
            }
        }
    }
}

@Composable
fun PaymentSuccess(session: AccountSession, isPremium: Boolean, onDone: () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Оплата прошла", color = AppTheme.successColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            if (isPremium) "Premium активен до " + VpnUiHelper.formatShortDate(session.premiumUntil)
            else "Обновляем статус подписки…",
            color = AppTheme.primaryColor,
            fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        PayButton("Готово", true, false, onDone)
    }
}

@Composable
fun TicketReplyBar(message: MutableState<String>, isOpen: Boolean, viewModel: AccountViewModel) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        if (isOpen) {
            Row(verticalAlignment = Alignment.Bottom) {
                OutlinedTextField(
                    value = message.value,
                    onValueChange = { message.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    maxLines = 4)
                // The reply task sends the trimmed draft and clears the field once it is sent.
                Button(
                    onClick = remember(viewModel, message) { ConsumerActionTask(viewModel, message, 5) },
                    modifier = Modifier.padding(start = 8.dp).height(54.dp),
                    enabled = !message.value.isBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.secondaryColor)) {
                    Text("Отправить")
                }
            }
        } else {
            // A closed ticket shows only this notice, with no input field or send button.
            Text(
                "Диалог закрыт. Создайте новый, если вопрос остался.",
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(8.dp),
                color = AppTheme.mutedColor,
                fontSize = 12.sp)
        }
    }
}
