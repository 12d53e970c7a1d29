/*
 * Suspends until the service's signals channel yields a value, then discards it.
 */
package app.controlplane

import ru.calsatra.network.vpn.CalsaTraNetworkService

class ChannelReceiver(private val service: CalsaTraNetworkService) {
    suspend fun receive() {
        service.signals.receive()
    }
}
