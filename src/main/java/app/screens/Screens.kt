package app.screens

import account.api.AccountDevice
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.controlplane.ConnectionState
import app.controlplane.VpnSessionState
import app.reliability.CallbackDispatcher
import app.reliability.TaskRunner
import app.tariff.AccountScreens
import app.tariff.AccountViewModel
import app.tariff.AppTheme
import app.tariff.BooleanStateLambda
import app.tariff.ButtonContent
import app.tariff.ConsumerActionTask
import app.tariff.ConsumerUiState
import app.tariff.NavigateActionLambda
import app.tariff.OnboardingContent
import app.tariff.PaymentScreenContent
import app.tariff.RefreshLoop
import app.tariff.ScreenContent
import app.tariff.SendMessageHandler
import app.tariff.SignInCardContent
import app.tariff.TariffScreen
import app.tariff.TicketListBuilder
import app.tariff.startPhoneDeletionJob
import app.vpn.ui.VpnUiHelper
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The top-level screens AppBackgroundContent picks by session, onboarding flag and page. Each one
 * lays out the pieces of its page; the pieces keep their own texts and actions.
 */
internal object Screens {

    /** No session: the sign-in card, and the device-limit picker when the server refused a device. */
    @JvmStatic
    @Composable
    fun setupScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        // The inputs live here, so they survive recompositions of the card.
        val codeInput = rememberSaveable { mutableStateOf("") }
        val consentAccepted = rememberSaveable { mutableStateOf(false) }
        val phoneInput = rememberSaveable { mutableStateOf("") }
        page {
            AppTheme.SectionCard(Modifier.fillMaxWidth()) {
                SignInCardContent(state, viewModel, codeInput, consentAccepted, phoneInput)
            }
        }
        // A non-empty list means the last sign-in hit the device limit: picking a device retries
        // the sign-in with that device replaced.
        if (state.replacementDevices.isNotEmpty()) {
            VpnUiHelper.DeviceLimitDialog(
                state.replacementDevices,
                { device: AccountDevice -> viewModel.startAuth(device.id) },
                { viewModel.state.update { it.copy(replacementDevices = emptyList()) } },
            )
        }
    }

    /** Background-work onboarding: the battery and always-on cards and the continue button. */
    @JvmStatic
    @Composable
    fun backgroundOnboardingScreen(viewModel: AccountViewModel) {
        page { OnboardingContent(viewModel, 2)() }
    }

    @JvmStatic
    @Composable
    fun homeScreen(state: ConsumerUiState, connection: ConnectionState, stats: VpnSessionState, viewModel: AccountViewModel) {
        VpnUiHelper.HomeScreen(state, connection, stats, viewModel)
    }

    /** The account page (Page.SETTINGS): header, tariff and navigation cards; back goes home. */
    @JvmStatic
    @Composable
    fun settingsScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        VpnUiHelper.TitledPage("Аккаунт", remember(viewModel) { NavigateActionLambda(viewModel, 0) as () -> Unit }) {
            AccountScreens(state, viewModel, 4)
        }
    }

    /** Account security (Page.SECURITY): sign-in method, sign out, data management and deletion. */
    @JvmStatic
    @Composable
    fun securityScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        // Set by the data-management card's delete button; the dialog below closes it.
        val deleteDialog = remember { mutableStateOf(false) }
        VpnUiHelper.TitledPage("Безопасность аккаунта", remember(viewModel) { NavigateActionLambda(viewModel, 4) as () -> Unit }) {
            PaymentScreenContent(state, viewModel, deleteDialog, 2)()
        }
        val session = state.session
        if (deleteDialog.value && session != null) {
            VpnUiHelper.DeleteAccountDialog(
                session.authenticationMethod,
                state.phoneDeletionChallenge,
                remember(viewModel) { ConsumerActionTask(viewModel, deleteDialog, 0) },
                remember(viewModel) { ConsumerActionTask(viewModel, deleteDialog, 1) },
                { phone: String ->
                    viewModel.state.update { it.copy(busy = true, error = null) }
                    viewModel.viewModelScope.launch { startPhoneDeletionJob(session, phone, viewModel) }
                },
                remember(viewModel) { CallbackDispatcher(4, viewModel, deleteDialog) as (String) -> Unit },
            )
        }
    }

    /** Devices (Page.DEVICES): the device list with revoke buttons. */
    @JvmStatic
    @Composable
    fun devicesScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        VpnUiHelper.TitledPage("Устройства", remember(viewModel) { NavigateActionLambda(viewModel, 5) as () -> Unit }) {
            AccountScreens(state, viewModel, 0)
        }
    }

    /** Background work (Page.BACKGROUND): the battery and always-on cards. */
    @JvmStatic
    @Composable
    fun backgroundScreen(viewModel: AccountViewModel) {
        VpnUiHelper.TitledPage("Работа в фоне", remember(viewModel) { NavigateActionLambda(viewModel, 7) as () -> Unit }) {
            AppTheme.SectionCard(Modifier.fillMaxWidth()) { OnboardingContent(viewModel, 0)() }
            AppTheme.SectionCard(Modifier.fillMaxWidth().padding(top = 12.dp)) { OnboardingContent(viewModel, 1)() }
        }
    }

    /** Support (Page.SUPPORT): the ticket list, reloaded every 15 s while shown. */
    @JvmStatic
    @Composable
    fun supportScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        LaunchedEffect(viewModel) { RefreshLoop(viewModel)(this) }
        val ticket = state.openTicket
        // An opened ticket replaces the list with its chat.
        if (ticket != null) {
            VpnUiHelper.OpenTicketScreen(ticket, ticket.subject, viewModel)
            return
        }
        // Set by the list's new-dialog button; sending or cancelling the form clears it.
        val newTicket = remember { mutableStateOf(false) }
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), content = TicketListBuilder(newTicket, state, viewModel))
        if (newTicket.value) {
            val title = remember { mutableStateOf("") }
            val message = remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = remember { BooleanStateLambda(newTicket, 0) as () -> Unit },
                confirmButton = {
                    TextButton(
                        remember(viewModel) { TaskRunner(SendMessageHandler(viewModel, newTicket), title, message, 3) },
                        content = { ButtonContent.START_DIALOG_BUTTON() },
                    )
                },
                dismissButton = {
                    TextButton(remember { BooleanStateLambda(newTicket, 0) as () -> Unit }, content = { ButtonContent.CANCEL_DIALOG_BUTTON() })
                },
                text = { ScreenContent(3, title, message)() },
            )
        }
    }

    /** Tariffs and payment (Page.TARIFFS). */
    @JvmStatic
    @Composable
    fun tariffsScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        TariffScreen(state, viewModel)
    }

    /** Profile (Page.PROFILE): nickname, sign-in method, tariff and the Free quota. */
    @JvmStatic
    @Composable
    fun profileScreen(state: ConsumerUiState, viewModel: AccountViewModel) {
        val nickname = rememberSaveable { mutableStateOf(state.session?.nickname.orEmpty()) }
        VpnUiHelper.TitledPage("Профиль", remember(viewModel) { NavigateActionLambda(viewModel, 8) as () -> Unit }) {
            PaymentScreenContent(state, viewModel, nickname, 1)()
        }
    }

    /** A full-size scrolling column with the screens' outer padding. */
    @Composable
    private fun page(content: @Composable () -> Unit) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            content()
        }
    }
}
