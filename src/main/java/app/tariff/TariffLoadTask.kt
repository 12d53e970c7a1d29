/*
 * Loads the tariff catalog on the IO dispatcher and stores it in UI state. It keeps the selected
 * plan code when it is still in the catalog and picks one otherwise. Coroutine cancellation is
 * rethrown, while every other failure, including an empty catalog, sets tariffsError and clears
 * tariffsLoading.
 */
package app.tariff

import account.api.TariffsLoader
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

class TariffLoadTask(private val viewModel: AccountViewModel) {
    suspend fun run() {
        try {
            // Load server tariffs
            val tariffs = withContext(Dispatchers.IO) { TariffsLoader.load() }

            // An empty list is raised as an IOException so it goes through the same error path as
            // a failed load.
            if (tariffs.isEmpty()) throw IOException("Каталог тарифов пуст")

            viewModel.state.update { uiState ->
                val selectedCode = if (uiState.selectedPlanCode == null ||
                    tariffs.none { it.code == uiState.selectedPlanCode }
                ) {
                    // When pickClosestOffer returns null, the last tariff is used; the list is
                    // known to be non-empty by the check above.
                    val pickedOffer = TariffFormat.pickClosestOffer(tariffs) ?: tariffs.last()
                    pickedOffer.code
                } else {
                    uiState.selectedPlanCode
                }

                uiState.copy(tariffs = tariffs, tariffsLoading = false, selectedPlanCode = selectedCode)
            }
        } catch (error: CancellationException) {
            // Rethrown before the generic catch so cancellation is not shown as a tariff error.
            throw error
        } catch (error: Exception) {
            val errorMessage = AccountViewModel.errorMessage(error)

            viewModel.state.update { uiState ->
                uiState.copy(tariffsLoading = false, tariffsError = errorMessage)
            }
        }
    }
}
