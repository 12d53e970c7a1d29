package app.main

import android.content.BroadcastReceiver
import android.content.Context
import android.util.Log
import app.controlplane.Watchdog

/** Автоподключение после загрузки; PendingResult завершается в любом случае. */
internal suspend fun bootConnect(context: Context, reason: String, pending: BroadcastReceiver.PendingResult) {
    try {
        Watchdog.recoverConnection(context, reason)
    // Ошибка подключения только пишется в лог.
    } catch (e: Exception) {
        Log.e("Nimbra/BootReceiver", "Ошибка автозапуска соединения ($reason): ${e.message}", e)
    } finally {
        // Runs in finally, so the broadcast is released on success, failure and cancellation
        // alike.
        pending.finish()
    }
}
