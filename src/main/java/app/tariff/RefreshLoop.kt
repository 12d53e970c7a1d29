/*
 * Waits 15 seconds, then calls openSupport, repeating until the coroutine running it is cancelled.
 */
package app.tariff

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Reloads the support chat every 15 seconds, forever. */
internal class RefreshLoop(
    private val viewModel: AccountViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(15_000L)
            viewModel.openSupport()
        }
    }
}
