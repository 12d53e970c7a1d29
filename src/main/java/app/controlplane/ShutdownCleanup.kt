/*
 * Waits for any pending native loader completion, then under the service mutex awaits outstanding
 * jobs and closes the tunnel, channel descriptors and kill switch.
 */
package app.controlplane

import app.core.DatabaseOpener
import kotlinx.coroutines.sync.withLock
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class ShutdownCleanup(private val nativeLoader: DatabaseOpener, private val service: CalsaTraNetworkService) {
    suspend fun run() {
        nativeLoader.completion?.await()
        service.mutex.withLock {
            // A failure is only logged, so the close calls below still run.
            val error = runCatching { service.awaitJobsAndClear() }.exceptionOrNull()
            if (error != null) {
                CalsaTraNetworkService.logError("Emergency native cleanup failed", error)
            }
            service.closeTunnel()
            service.closeChannelFds()
            service.closeKillSwitch()
        }
    }
}
