package app.tariff

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class FetchResultAction(private val viewModel: AccountViewModel) {
    suspend fun run() {
        // Failures are dropped, so authMethods keeps its previous value.
        runCatching {
            withContext(Dispatchers.IO) { loadAuthMethods() }
        }.onSuccess { methods ->
            viewModel.state.update { it.copy(authMethods = methods) }
        }
    }
}
