package app.tariff

import account.api.AccountSession
import androidx.compose.runtime.Composable

// The name the restart lambda ModelActionLambda
// calls this composable by in SettingsComponentsKt.
@Composable fun TelegramSheetContent(session: AccountSession, ui: ConsumerUiState) = PlanSelector(session, ui)
