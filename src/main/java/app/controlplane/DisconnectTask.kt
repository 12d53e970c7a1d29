package app.controlplane

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class DisconnectTask(
    private val service: CalsaTraNetworkService,
    private val profileName: String?,
    private val config: VpnConfig?,
    private val notificationId: Int,
) {
    suspend fun run() {
        try {
            service.mutex.withLock {
                CalsaTraNetworkService.stopTunnel(service)
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation is not reported as a cleanup failure or ERROR state.
            throw error
        } catch (error: Exception) {
            CalsaTraNetworkService.logError("Connection cleanup failed", error)
            VpnStateFlows.setConnectionState(ConnectionState.ERROR)
            service.stopSelf()
            // Returning here means DISCONNECTED state, the assignment release and notification update happen
            // only after a successful stop.
            return
        }
        service.cleanupStarted.set(true)
        VpnStateFlows.setConnectionState(ConnectionState.DISCONNECTED)
        // The server assignment is released in the background only when the config names a non-blank assigned server.
        if (config != null && ControlPlaneClient.hasServerConfig(config) && !config.assignedServerId.isBlank()) {
            @Suppress("UNCHECKED_CAST")
            ControlPlaneClient.ioScope.launch(block = ConfigVerifyCoroutine(config, null) as suspend CoroutineScope.() -> Unit)
        }
        withContext(Dispatchers.Main.immediate) { UpdateNotificationTask(service, notificationId).run() }
    }
}
