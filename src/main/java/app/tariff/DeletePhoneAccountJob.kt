/*
 * Finishes phone-account deletion by sending the challenge id and the entered code, with the
 * device token, on the IO dispatcher, then stops the VPN and logs out. DeletePhoneAccountJob wraps
 * the private job in a coroutine block so a caller can launch it. A failure only clears busy and
 * records the error, so the stored challenge stays in state for another attempt.
 */
package app.tariff

import android.app.Application
import account.api.AccountSession
import account.api.PhoneAuthChallenge
import account.api.CalsaTraApi
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

private suspend fun deletePhoneAccountJob(
    session: AccountSession,
    challenge: PhoneAuthChallenge,
    code: String,
    viewModel: AccountViewModel,
) {
    try {
        withContext(Dispatchers.IO) {
            CalsaTraApi.deletePhone(challenge.id, code, session.deviceToken)
        }
        AccountViewModel.stopVpn(viewModel.getApplication<Application>())
        viewModel.logout()
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}

// The launch block CallbackDispatcher starts for the deletion's last step; the continuation slot stays null.
internal fun DeletePhoneAccountJob(session: AccountSession, challenge: PhoneAuthChallenge, code: String, viewModel: AccountViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?): suspend CoroutineScope.() -> Unit =
    { deletePhoneAccountJob(session, challenge, code, viewModel) }
