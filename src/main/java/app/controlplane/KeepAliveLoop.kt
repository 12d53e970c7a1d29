/*
 * Records a watchdog heartbeat every 10 seconds until the calling scope is cancelled; the first
 * heartbeat is written before any delay.
 */
package app.controlplane

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class KeepAliveLoop(private val service: CalsaTraNetworkService) {
    suspend fun CoroutineScope.run() {
        while (isActive) {
            Watchdog.recordHeartbeat(service.applicationContext)
            delay(KEEPALIVE_INTERVAL_MS)
        }
    }
    companion object { private const val KEEPALIVE_INTERVAL_MS = 10_000L }
}
