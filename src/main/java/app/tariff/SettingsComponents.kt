package app.tariff

import account.api.AccountSession
import androidx.compose.runtime.Composable
import app.screens.Screens

// The names the restart lambdas (ScreenNavLambda, TextClickLambda, PayloadLambda, ModelActionLambda)
// call these composables by in SettingsComponentsKt.
@Composable fun AccountSheet(state: ConsumerUiState, viewModel: AccountViewModel) = Screens.profileScreen(state, viewModel)
@Composable fun Input(text: String, onClick: () -> Unit) = ActionButton(text, onClick)
@Composable fun TelegramSheet(text: String) = SelectedLabel(text)
@Composable fun TelegramSheetContent(session: AccountSession, ui: ConsumerUiState) = PlanSelector(session, ui)
