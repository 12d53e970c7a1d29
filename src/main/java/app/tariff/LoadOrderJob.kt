package app.tariff

import account.api.AccountSession
import account.api.CalsaTraApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun loadOrderJob(repository: AccountSession, token: String, viewModel: AccountViewModel) {
    try {
        val deviceToken = repository.deviceToken
        val challenge = withContext(Dispatchers.IO) {
            CalsaTraApi.startPhoneDeletion(token, deviceToken)
        }
        // busy and the new challenge are written in one update; on failure the previous
        // phoneDeletionChallenge is kept.
        viewModel.state.update { it.copy(busy = false, phoneDeletionChallenge = challenge) }
    } catch (throwable: Exception) {
        viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(throwable)) }
    }
}
