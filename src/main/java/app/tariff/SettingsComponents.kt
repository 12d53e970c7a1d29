package app.tariff

import account.api.AccountSession
import androidx.compose.runtime.Composable

// The names the restart lambdas (PayloadLambda, ModelActionLambda)
// call these composables by in SettingsComponentsKt.
@Composable fun TelegramSheet(text: String) = SelectedLabel(text)
@Composable fun TelegramSheetContent(session: AccountSession, ui: ConsumerUiState) = PlanSelector(session, ui)
