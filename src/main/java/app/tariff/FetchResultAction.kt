/*
 * Loads the available authentication methods on the IO dispatcher and, on success, copies them
 * into the view model's shared state.
 */
package app.tariff

import account.api.AuthMethodsLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class FetchResultAction(private val viewModel: AccountViewModel) {
    suspend fun run() {
        // Failures are dropped, so authenticationMethods keeps its previous value.
        runCatching {
            // The loader runs off the main thread, and only its result touches state.
            withContext(Dispatchers.IO) { AuthMethodsLoader.load() }
        }.onSuccess { methods ->
            viewModel.state.update { it.copy(authenticationMethods = methods) }
        }
    }
}
