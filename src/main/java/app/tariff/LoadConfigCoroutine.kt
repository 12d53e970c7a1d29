/*
 * Sends a new nickname for the session's device token on the IO dispatcher, saves the returned
 * session, reloads it and publishes it into the view model state, then triggers an account
 * refresh. If any exception is thrown, busy is cleared and an error message is recorded instead.
 */
package app.tariff

import android.app.Application
import account.api.AccountSession
import account.api.AccountStore
import account.api.CalsaTraApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class LoadConfigCoroutine(
    val session: AccountSession,
    val nickname: String,
    val viewModel: AccountViewModel
) {
    public suspend fun invoke(scope: CoroutineScope) {
        try {
            val resultSession = withContext(Dispatchers.IO) {
                CalsaTraApi.updateNickname(nickname, session.deviceToken)
            }
            AccountStore.saveAccountSession(viewModel.getApplication<Application>(), resultSession)
            // Возвращаем актуальный стейт после сохранения
            val savedSession = AccountStore.loadAccountSession(viewModel.getApplication<Application>()) ?: session
            // Clearing busy here ends the progress state, and refreshAccount runs only after the
            // saved session is already in state.
            viewModel.state.update { it.copy(session = savedSession, busy = false) }
            viewModel.refreshAccount()
        } catch (e: Exception) {
            viewModel.state.update { it.copy(busy = false, error = AccountViewModel.errorMessage(e)) }
        }
    }
}
