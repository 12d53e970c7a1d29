/*
 * Runs one session's connect loop in EXCLUDE_APPS mode and turns any failure other than
 * cancellation into an ERROR state and a service stop. The generation captured at construction is
 * checked against the service's shared counter, so a worker that fails after a newer session
 * started leaves that session alone.
 */
package app.controlplane

import java.util.concurrent.CancellationException
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class ConnectWorker(
    private val service: CalsaTraNetworkService,
    private val serverHost: String?,
    private val profileName: String?,
    private val excludedPackages: List<String>,
    private val customRoutes: List<String>?,
    private val config: VpnConfig?,
    private val generation: Int,
) {
    suspend fun run() {
        try {
            CalsaTraNetworkService.runConnectLoop(
                service,
                serverHost,
                profileName,
                TunnelMode.EXCLUDE_APPS,
                excludedPackages,
                customRoutes,
                config,
                generation,
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates rather than being
            // logged and treated as a connection error.
            throw error
        } catch (error: Exception) {
            CalsaTraNetworkService.logError("Connection worker failed", error)
            // Only tear down if no newer session has started meanwhile
            if (service.generation.get() == generation) {
                // When generation no longer matches the service's, the newer session's state and
                // service stay untouched.
                service.sessionActive = false
                service.setState(ConnectionState.ERROR)
                service.stopSelf()
            }
        }
    }
}
