/*
 * Runs watchdog recovery once and always calls onFinally afterward, logging any Exception from
 * recovery rather than propagating it.
 */
package app.controlplane

import android.content.Context
import android.util.Log
import app.reliability.ActionRunner

internal class WatchdogRecoverJob(
    private val context: Context,
    private val onFinally: ActionRunner
) {
    suspend fun run() {
        try {
            try {
                Watchdog.recoverConnection(context, "watchdog heartbeat timeout")
            } catch (error: Exception) {
                Log.e(TAG, "Не удалось восстановить соединение", error)
            }
        } finally {
            // Runs even on an Error or cancellation, so the caller's completion step always
            // executes.
            onFinally()
        }
    }

    private companion object {
        private const val TAG = "CalsaTra/WatchdogReceiver"
    }
}
