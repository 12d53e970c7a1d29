package app.controlplane

import ru.calsatra.network.vpn.CalsaTraNetworkService

/** Redraws the service's notification [notificationId] for the current connection state (main thread). */
internal class UpdateNotificationTask(
    private val service: CalsaTraNetworkService,
    private val notificationId: Int,
) {
    fun run() {
        service.notificationManager.notify(
            notificationId,
            service.buildNotification(VpnStateFlows.connectionStateFlow.value),
        )
    }
}
