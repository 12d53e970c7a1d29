/*
 * Holds one immutable snapshot of the account screen, kept in viewModel.state and replaced through
 * copy inside update. The defaults describe a signed-out, idle screen on the home page with empty
 * lists. The busy and error fields work as a pair: actions set busy and clear error before
 * starting work, and failures clear busy while setting error. The phone login challenge and the
 * phone deletion challenge are tracked separately.
 */
package app.tariff

import account.api.AccountDevice
import account.api.AccountSession
import account.api.AuthenticationMethods
import account.api.PaymentCheckout
import account.api.PhoneAuthChallenge
import account.api.SupportTicket
import account.api.TariffPlan
import account.api.DeviceInfo

data class ConsumerUiState(
    val session: AccountSession? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val page: Page = Page.HOME,
    val devices: List<AccountDevice> = emptyList(),
    val replacementDevices: List<AccountDevice> = emptyList(),
    val tickets: List<SupportTicket> = emptyList(),
    val openTicket: SupportTicket? = null,
    val showBackgroundOnboarding: Boolean = false,
    val payment: PaymentCheckout? = null,
    val paymentStage: LoadState = LoadState.IDLE,
    val paymentMessage: String? = null,
    val tariffs: List<TariffPlan> = emptyList(),
    val tariffsLoading: Boolean = false,
    val tariffsError: String? = null,
    val selectedPlanCode: String? = null,
    val tariffsBackPage: Page = Page.HOME,
    val authenticationMethods: AuthenticationMethods = AuthenticationMethods(true, false, "2026-09-20"),
    val phoneChallenge: PhoneAuthChallenge? = null,
    val phoneDeletionChallenge: PhoneAuthChallenge? = null,
    val loginNotice: String? = null,
    val tariffNotice: String? = null,
    val serviceNotice: String? = null,
)
