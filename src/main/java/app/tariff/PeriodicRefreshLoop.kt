/*
 * Syncs the subscription every 30 seconds without showing errors until the scope is cancelled; the
 * first sync happens only after the first delay.
 */
package app.tariff

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicRefreshLoop(
    private val viewModel: AccountViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(30_000)
            viewModel.syncSubscription(showErrorMessage = false)
        }
    }
}
