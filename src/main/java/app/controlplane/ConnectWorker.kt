package app.controlplane

import java.util.concurrent.CancellationException
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class ConnectWorker(
    private val service: CalsaTraNetworkService,
    private val index: String?,
    private val profile: String?,
    private val ro: List<String>,
    private val rp: List<String>?,
    private val include: VpnConfig?,
    private val ctrl: Int,
) {
    suspend fun run() {
        try {
            // This worker always runs the connect loop in EXCLUDE_APPS mode.
            CalsaTraNetworkService.runConnectLoop(
                service,
                index,
                profile,
                TunnelMode.EXCLUDE_APPS,
                ro,
                rp,
                include,
                ctrl,
            )
        } catch (error: CancellationException) {
            // Cancellation propagates unchanged; only other exceptions are logged and may end the
            // session.
            throw error
        } catch (error: Exception) {
            CalsaTraNetworkService.logError("Connection worker failed", error)
            // Only tear down if no newer session has started meanwhile
            if (service.generation.get() == ctrl) {
                // When ctrl no longer matches the generation, the newer session's state and
                // service stay untouched.
                service.sessionActive = false
                service.setState(ConnectionState.ERROR)
                service.stopSelf()
            }
        }
    }
}
