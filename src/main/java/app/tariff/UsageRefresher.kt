/*
 * Counts seconds into a Compose long state while the VPN session stays connected.
 */
package app.tariff

import androidx.compose.runtime.MutableLongState
import app.controlplane.VpnSessionState
import kotlinx.coroutines.delay

/**
 * Пока VPN подключён, счётчик сессии тикает раз в секунду.
 */
internal class UsageRefresher(
    private val session: VpnSessionState,
    private val counter: MutableLongState,
) {
    suspend fun refresh() {
        // The check runs before each wait, so one more tick can land after a disconnect.
        while (session.connectedSince != null) {
            delay(1_000)
            counter.longValue = counter.longValue + 1
        }
    }
}
