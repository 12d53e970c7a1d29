/*
 * Cancels both jobs, runs cleanup at once, joins both, then runs cleanup again; cleanup must
 * tolerate repeats.
 */
package app.controlplane

import kotlinx.coroutines.Job

object ShutdownSequencer {
    suspend fun cancelJoinAndRun(
        statsJob: Job?,
        vpnJob: Job?,
        cleanup: () -> Unit,
    ) {
        statsJob?.cancel()
        vpnJob?.cancel()
        cleanup()
        vpnJob?.join()
        statsJob?.join()
        // Повторно после завершения обеих задач.
        cleanup()
    }
}
