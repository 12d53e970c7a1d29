/*
 * Records screen on/off in the service's screenOn flag and, when the device leaves idle mode,
 * restarts reconnection from a fresh backoff.
 */
package app.controlplane

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import ru.calsatra.network.vpn.CalsaTraNetworkService

internal class ScreenStateReceiver(private val service: CalsaTraNetworkService) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> service.screenOn = true
            Intent.ACTION_SCREEN_OFF -> service.screenOn = false
            PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                val pm = service.getSystemService(PowerManager::class.java)
                // Only leaving doze acts: a wake lock is taken, stats are reset and the retry
                // delay goes back to its initial value before the reconnect is scheduled.
                if (!pm.isDeviceIdleMode) {
                    service.acquireWakeLock()
                    VpnStateFlows.resetStats()
                    service.retryDelayMs = CalsaTraNetworkService.INITIAL_RETRY_DELAY_MS
                    service.scheduleReconnect("doze-exit")
                }
            }
        }
    }

}
