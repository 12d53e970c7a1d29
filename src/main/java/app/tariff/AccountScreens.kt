/*
 * Renders the account screen as one composable that switches on screenIndex and reads everything
 * from the ConsumerUiState it is given. Index 0 lists devices with remove actions, 1 shows the
 * login method and logout, 2 shows the tariff row, and 3 (the default) shows the navigation list.
 * Any other index stacks a profile header with the index 2 and index 3 views in cards by calling
 * itself, then an error banner. Row taps become NavigateActionLambda calls through
 * AccountDestination, and device removal goes through ActionRunner.
 */
package app.tariff

import account.api.AccountDevice
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.reliability.ActionRunner
import app.tariff.AppTheme.SectionCard
import app.tariff.AppTheme.borderColor
import app.tariff.AppTheme.mutedColor
import app.tariff.AppTheme.primaryColor
import app.vpn.ui.VpnUiHelper

// The account page's destinations, in the order of NavigateActionLambda's ids 21 to 26.
internal enum class AccountDestination { Tariff, Profile, Devices, Background, Privacy, Security }
/**
 * The id is 21 plus the enum's ordinal: Tariff gives 21, Devices (ordinal 2) gives 23, and
 * Security gives 26. Reordering or inserting entries therefore changes which id each row sends.
 */
private fun AccountViewModel.showAccountDestination(destination: AccountDestination) = NavigateActionLambda(this, 21 + destination.ordinal).invoke()
/**
 * Builds a new ActionRunner for the given device and invokes it at once, so every call runs with a
 * fresh runner.
 */
private fun AccountViewModel.removeDevice(device: AccountDevice) = ActionRunner(7, this, device).invoke()

/**
 * Секции экрана аккаунта; screenIndex выбирает, какую из них показать.
 */
@Composable
internal fun AccountScreens(
    state: ConsumerUiState,
    viewModel: AccountViewModel,
    screenIndex: Int = 3,
) {
    when (screenIndex) {
        0 -> {
            Text(
                "Удаление другого устройства немедленно отзывает его доступ. После сброса телефона войдите снова и замените прежнее устройство.",
                color = mutedColor,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(14.dp))
            // One card is drawn per device, with a spacer after each card, the last one included.
            // An empty list leaves only the hint text and the error banner.
            state.devices.forEach { device ->
                VpnUiHelper.deviceCard(
                    device,
                    remember(viewModel, device) { { viewModel.removeDevice(device) } },
                )
                Spacer(Modifier.height(9.dp))
            }
            VpnUiHelper.ErrorBanner(state.error, viewModel::clearError)
        }

        1 -> {
            Column(Modifier.padding(18.dp)) {
                val session = state.session
                // A null session, or any method other than "phone", is treated as a Google login.
                val phoneLogin = session?.authenticationMethod == "phone"
                Text(
                    if (phoneLogin) "Вход по номеру телефона" else "Вход через Google",
                    color = primaryColor,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(5.dp))
                // orEmpty turns a missing session or field into blank text.
                Text(
                    if (phoneLogin) session?.phoneMasked.orEmpty() else session?.email.orEmpty(),
                    color = mutedColor,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(14.dp))
                // remember keeps the same logout reference between recompositions, so Button does
                // not see a new onClick each time.
                Button(onClick = remember(viewModel) { viewModel::logout }, modifier = Modifier.fillMaxWidth()) { Text("Выйти") }
            }
        }

        2 -> {
            // Lifetime is checked first, so a lifetime account never shows an expiry date, even
            // when its tier is also "premium".
            val subtitle = when {
                state.session?.premiumLifetime == true -> "Premium бессрочно"
                // The session is non-null here because the tier comparison just matched on it.
                state.session?.entitlementTier == "premium" -> "Premium до ${VpnUiHelper.formatShortDate(state.session!!.premiumUntil)} · продлить"
                else -> "Free · купить Premium без лимита трафика"
            }
            VpnUiHelper.navigationRow(
                title = "Тариф и оплата",
                subtitle = subtitle,
                onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Tariff) } },
            )
        }

        3 -> {
            Column {
                VpnUiHelper.navigationRow(
                    title = "Профиль",
                    subtitle = "Псевдоним, способ входа и тариф",
                    onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Profile) } },
                )
                HorizontalDivider(color = borderColor)
                // Counts every device in state, whatever the limit is.
                val activeDevices = state.devices.size
                // A null, zero or negative limit falls back to 2. For example, three devices with
                // a limit of 0 read as "Активно 3 из 2".
                val deviceLimit = state.session?.deviceLimit?.takeIf { it > 0 } ?: 2
                VpnUiHelper.navigationRow(
                    title = "Устройства",
                    subtitle = "Активно $activeDevices из $deviceLimit",
                    onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Devices) } },
                )
                HorizontalDivider(color = borderColor)
                VpnUiHelper.navigationRow(
                    title = "Работа в фоне",
                    subtitle = "Автозапуск, батарея и постоянное соединение",
                    onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Background) } },
                )
                HorizontalDivider(color = borderColor)
                VpnUiHelper.navigationRow(
                    title = "Конфиденциальность",
                    subtitle = "Какие данные обрабатываются и как их удалить",
                    onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Privacy) } },
                )
                HorizontalDivider(color = borderColor)
                VpnUiHelper.navigationRow(
                    title = "Безопасность аккаунта",
                    subtitle = "Выход и управление данными",
                    onClick = remember(viewModel) { { viewModel.showAccountDestination(AccountDestination.Security) } },
                )
            }
        }

        else -> {
            // This branch is reached by any index outside 0–3, for example 4 or -1.
            SectionCard(Modifier.fillMaxWidth()) { ProfileHeader(state) }
            Spacer(Modifier.height(12.dp))
            SectionCard(
                Modifier.fillMaxWidth(),
                selected = state.session?.entitlementTier == "premium",
            ) { AccountScreens(state, viewModel, 2) }
            Spacer(Modifier.height(12.dp))
            // Without an index, the call uses the default of 3 and so shows the navigation list.
            SectionCard(Modifier.fillMaxWidth()) { AccountScreens(state, viewModel) }
            Spacer(Modifier.height(14.dp))
            VpnUiHelper.ErrorBanner(state.error, viewModel::clearError)
        }
    }
}
