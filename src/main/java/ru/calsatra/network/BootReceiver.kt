package ru.calsatra.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.main.BootConnectJob
import storage.CursorColumns

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val isBootEvent = action == Intent.ACTION_BOOT_COMPLETED ||
            action == "android.intent.action.QUICKBOOT_POWERON"
        val isLaunch = action == Intent.ACTION_MY_PACKAGE_REPLACED
        if (!isBootEvent && !isLaunch) return
        // Without a saved watchdog token there is nothing to reconnect.
        if (CursorColumns.findWatchdogToken(context) == null) return

        val source = when {
            isLaunch -> "обновление приложения"
            else -> "перезагрузка устройства"
        }

        // goAsync keeps the broadcast open after onReceive returns; the pending result goes to
        // BootConnectJob, which runs off the main thread.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            BootConnectJob(context, source, pending)
        }
    }
}
