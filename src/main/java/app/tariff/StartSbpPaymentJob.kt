/*
 * Creates an SBP payment for a plan, publishes it with a WAITING stage, hands its checkout URL to
 * startPayment, then starts status polling in viewModelScope. Failures set the FAILED stage with a
 * message rather than touching busy, and paymentStarting is reset on every exit.
 * StartSbpPaymentJob wraps the private job as a launchable block.
 */
package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun startSbpPaymentJob(
    session: AccountSession,
    planCode: String,
    viewModel: AccountViewModel,
    startPayment: (String) -> Unit,
) {
    // Set only after startPayment returns, so polling starts only for a payment whose URL was
    // handed on; it is read after the finally block.
    var paymentIdForJob: String? = null
    val deviceToken = session.deviceToken
    try {
        try {
            val payment = withContext(Dispatchers.IO) {
                CalsaTraApi.createPayment(planCode, deviceToken)
            }
            val paymentUrl = payment.checkoutUrl
                ?: error("Платёжный сервис не вернул ссылку СБП")
            viewModel.state.update {
                it.copy(
                    payment = payment,
                    paymentStage = LoadState.WAITING,
                    paymentMessage = null,
                )
            }
            startPayment(paymentUrl)
            paymentIdForJob = payment.id
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            viewModel.state.update {
                it.copy(
                    paymentStage = LoadState.FAILED,
                    paymentMessage = AccountViewModel.errorMessage(throwable),
                )
            }
        }
    } finally {
        viewModel.paymentStarting.set(false)
    }
    // Any earlier polling task is cancelled before the new one is launched in viewModelScope,
    // where it outlives this job and is tracked in statusPollingTask.
    paymentIdForJob?.let { paymentId ->
        viewModel.statusPollingTask?.cancel()
        viewModel.statusPollingTask = viewModel.viewModelScope.launch {
            pollPayment(viewModel, deviceToken, paymentId)
        }
    }
}

// The launch block CallbackDispatcher starts for a plan's payment; the continuation slot stays null.
internal fun StartSbpPaymentJob(session: AccountSession, planCode: String, viewModel: AccountViewModel, startPayment: (String) -> Unit, @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?): suspend CoroutineScope.() -> Unit =
    { startSbpPaymentJob(session, planCode, viewModel, startPayment) }
