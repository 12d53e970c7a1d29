/*
 * Requests a deletion challenge for the phone with the session's device token on the IO dispatcher
 * and stores it as phoneDeletionChallenge, clearing busy. deletePhoneAccountJob later takes this
 * challenge together with the user's code.
 */
package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun startPhoneDeletionJob(session: AccountSession, phone: String, viewModel: AccountViewModel) {
    try {
        val deviceToken = session.deviceToken
        val challenge = withContext(Dispatchers.IO) {
            CalsaTraApi.startPhoneDeletion(phone, deviceToken)
        }
        viewModel.state.update { it.copy(busy = false, phoneDeletionChallenge = challenge) }
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
