package app.controlplane

import ru.calsatra.network.vpn.CalsaTraNetworkService

class ApplyConfigTask(
    private val service: CalsaTraNetworkService,
    private val generation: Int,
    private val config: VpnConfig,
) {
    /**
     * Called on the main thread once setup has fetched a config, so these fields change on one
     * thread.
     */
    fun run() {
        // Only apply when no newer attempt has started and the service is still running.
        if (service.generation.get() == generation && !service.stopped) {
            SessionStores.saveLastConnection(
                service.applicationContext,
                config
            )
            service.appliedConfig = config.normalized()
            // Kept only when the config carries server settings; otherwise cleared.
            service.releasableConfig = if (ControlPlaneClient.hasServerConfig(config)) config else null
            service.killSwitchEnabled = config.killSwitchEnabled
        }
    }
}
