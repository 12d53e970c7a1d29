/*
 * Runs the watchdog's connection recovery for the activity and logs any failure instead of letting
 * it escape the coroutine.
 */
package app.main

import android.util.Log
import app.controlplane.Watchdog
import ru.calsatra.network.MainActivity

internal suspend fun recoveryJob(activity: MainActivity) {
    runCatching {
        Watchdog.recoverConnection(activity, "activity resumed after stale heartbeat")
    }.onFailure {
        Log.e("CalsaTraRecovery", "UI recovery failed", it)
    }
}
