/*
 * Sends a presence heartbeat on the IO dispatcher every 30 seconds while the session, matched by
 * generation and network, stays current and the shared connection state stays CONNECTED. The first
 * heartbeat waits one full interval.
 */
package app.controlplane

import android.net.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class NetworkWatchLoop(private val service: CalsaTraNetworkService, private val generation: Int, private val network: Network?, private val config: VpnConfig) {
    suspend fun CoroutineScope.run() {
        if (!CalsaTraNetworkService.isCurrentSession(service, generation, network) || !isActive) return
        delay(PRESENCE_INTERVAL_MS)
        while (CalsaTraNetworkService.isCurrentSession(service, generation, network) && VpnStateFlows.connectionState.value == ConnectionState.CONNECTED) {
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, PresenceHeartbeatCoroutine(config, network, service.applicationContext, null) as suspend CoroutineScope.() -> Any?)
            // Rechecked after each heartbeat because the session may have been replaced or
            // cancelled while the IO call ran.
            if (!CalsaTraNetworkService.isCurrentSession(service, generation, network) || !isActive) return
            delay(PRESENCE_INTERVAL_MS)
        }
    }

    companion object { private const val PRESENCE_INTERVAL_MS = 30_000L }
}
