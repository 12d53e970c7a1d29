package ru.calsatra.network.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.async.DispatchRunnable
import app.controlplane.WatchdogRecoverJob
import app.reliability.ActionRunner
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The watchdog alarm (WATCHDOG_RECOVER, set by Watchdog while heartbeats come) fired: the service
 * stopped beating, so the last connection is started again. The broadcast is kept open with
 * goAsync and finished exactly once: by the recovery when it ends, or by the timeout before the
 * system would kill the receiver.
 */
class VpnWatchdogReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_WATCHDOG_RECOVER) return
        val finish = ActionRunner(13, AtomicBoolean(false), goAsync())
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(6, finish), FINISH_TIMEOUT_MS)
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch { WatchdogRecoverJob(appContext, finish).run() }
    }

    companion object {
        const val ACTION_WATCHDOG_RECOVER = "ru.calsatra.network.action.WATCHDOG_RECOVER"
        private const val FINISH_TIMEOUT_MS = 9_000L
    }
}
