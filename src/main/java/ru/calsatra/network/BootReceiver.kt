package ru.calsatra.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.main.bootConnect

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val isBootEvent = action == Intent.ACTION_BOOT_COMPLETED ||
            action == "android.intent.action.QUICKBOOT_POWERON"
        val isLaunch = action == Intent.ACTION_MY_PACKAGE_REPLACED
        if (!isBootEvent && !isLaunch) return
        // Without a saved last connection id there is nothing to reconnect.
        if (getLastConnectionId(context) == null) return

        val source = when {
            isLaunch -> "обновление приложения"
            else -> "перезагрузка устройства"
        }

        // goAsync keeps the broadcast open after onReceive returns; the pending result goes to
        // BootConnectJob, which runs off the main thread.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            bootConnect(context, source, pending)
        }
    }

    companion object {
        /** The one store of the connection to restore after a reboot or by the watchdog. */
        private const val PREFS = "calsatra_autostart"
        private const val KEY_LAST_CONNECTION_ID = "last_connection_id"

        @JvmStatic
        fun getLastConnectionId(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_CONNECTION_ID, null)

        /** Null forgets it, so nothing reconnects on its own after the user disconnected. */
        @JvmStatic
        fun setAutoStartProfile(context: Context, configId: String?) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .apply { if (configId == null) remove(KEY_LAST_CONNECTION_ID) else putString(KEY_LAST_CONNECTION_ID, configId) }
                .apply()
        }
    }
}
