/*
 * Starts linking a phone without any session or device token, storing the returned challenge as
 * phoneChallenge and clearing busy. An Exception leaves any earlier challenge untouched and
 * records the error.
 */
package app.tariff

import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun startPhoneLinkJob(phone: String, viewModel: AccountViewModel) {
    try {
        val challenge = withContext(Dispatchers.IO) {
            CalsaTraApi.startPhoneLink(phone)
        }
        viewModel.state.update { it.copy(busy = false, phoneChallenge = challenge) }
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
