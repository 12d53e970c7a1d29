/*
 * Keeps a recovery alarm pushed ahead of the VPN's heartbeats and restarts the last connection
 * when heartbeats stop. recordHeartbeat, at most once per 15 seconds, stores the time in private
 * preferences and schedules an alarm 45 seconds out. scheduleRecovery and cancelRecovery build the
 * same PendingIntent, so each reschedule replaces the pending alarm and a cancel removes it. When
 * the alarm is not pushed back in time it goes to VpnWatchdogReceiver, and recoverConnection (run
 * by WatchdogRecoverJob) restarts the VPN service from the stored last connection or from the
 * database.
 */
package app.controlplane

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import ru.calsatra.network.BootReceiver
import ru.calsatra.network.db.AppDatabase
import ru.calsatra.network.vpn.VpnWatchdogReceiver

object Watchdog {
    /**
     * Volatile because the heartbeat and cancel paths may run on different threads.
     */
    @Volatile
    private var lastHeartbeatElapsed: Long = 0L

    fun formatIpv4(octet1: Int, octet2: Int, octet3: Int, octet4: Int): String =
        listOf(octet1, octet2, octet3, octet4).joinToString(".")

    fun recordHeartbeat(context: Context) {
        val nowElapsed = SystemClock.elapsedRealtime()
        // Throttle: a heartbeat at 100 s is recorded with the alarm set for 145 s, a call at 110 s
        // returns here, and one at 116 s pushes the alarm to 161 s. Recovery can thus fire up to
        // about 60 s after the last call.
        if (nowElapsed - lastHeartbeatElapsed < 15_000) return

        lastHeartbeatElapsed = nowElapsed
        context.getSharedPreferences("calsatra_watchdog", Context.MODE_PRIVATE)
            .edit()
            .putLong("heartbeat_elapsed", nowElapsed)
            .apply()
        scheduleRecovery(context, delayMs = 45_000)
    }

    fun cancelRecovery(context: Context) {
        runCatching {
            val alarmManager = context.getSystemService(AlarmManager::class.java)
            // Cancelling needs an equal PendingIntent (same receiver, action and request code) to
            // match the scheduled alarm.
            alarmManager.cancel(
                PendingIntent.getBroadcast(
                    context,
                    WATCHDOG_REQUEST_CODE,
                    Intent(context, VpnWatchdogReceiver::class.java)
                        .setAction(VpnWatchdogReceiver.ACTION_WATCHDOG_RECOVER),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
        context.getSharedPreferences("calsatra_watchdog", Context.MODE_PRIVATE)
            .edit()
            .remove("heartbeat_elapsed")
            .apply()
        // A reset to zero makes the next heartbeat pass the throttle at once and re-arm the alarm.
        lastHeartbeatElapsed = 0L
    }

    fun scheduleRecovery(context: Context, delayMs: Long) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // The delay is floored at 5 seconds, so delayMs = 0 fires 5 s from now.
        val triggerAt = SystemClock.elapsedRealtime() + delayMs.coerceAtLeast(5_000)
        runCatching {
            val intent = Intent(context, VpnWatchdogReceiver::class.java)
                .setAction(VpnWatchdogReceiver.ACTION_WATCHDOG_RECOVER)
            val pending = PendingIntent.getBroadcast(
                context,
                WATCHDOG_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The elapsed-realtime wakeup alarm ignores wall-clock changes and may fire during
            // Doze; scheduling failures are only logged.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
        }.onFailure { error ->
            Log.w(TAG, "Не удалось поставить recovery alarm", error)
        }
    }

    /**
     * Returns true once a foreground start has been requested, and false when no last connection
     * id or saved config exists.
     */
    suspend fun recoverConnection(context: Context, reason: String): Boolean {
        val connectionId = BootReceiver.getLastConnectionId(context)
        if (connectionId == null) {
            return false
        }

        // The stored last connection is used only when its id matches the remembered one;
        // otherwise the config is rebuilt from the database.
        val lastConnection = SessionStores.loadLastConnection(context)?.takeIf { it.id == connectionId }
        if (lastConnection != null) {
            context.startForegroundService(
                SessionStores.buildVpnServiceIntent(context, lastConnection)
            )
            return true
        }

        val entity = AppDatabase.getInstance(context).vpnConfigDao().getById(connectionId)
        // Secrets are not read from the entity: the access key and control-plane token come from
        // SessionStores by id, and CSV columns are parsed back into lists.
        val config = entity?.let { saved ->
            VpnConfig(
                id = saved.id,
                name = saved.name,
                host = saved.host,
                serverKeyHex = saved.serverKeyHex,
                clientAccessKey = SessionStores.loadClientAccessKey(context, saved.id),
                tlsSpkiPinSha256 = saved.tlsSpkiPinSha256,
                controlPlaneUrl = saved.controlPlaneUrl,
                controlPlaneClientToken = SessionStores.loadControlPlaneToken(context, saved.id),
                tunnelMode = PortUtils.parseTunnelMode(saved.tunnelMode),
                selectedPackages = PortUtils.splitCsv(saved.selectedPackagesCsv),
                customRoutes = PortUtils.splitCsv(saved.customRoutesCsv),
                killSwitchEnabled = saved.killSwitchEnabled,
                tcpOnlyTransport = saved.tcpOnlyTransport,
                tcpAccelerator = saved.tcpAccelerator,
                dropUdp443 = saved.dropUdp443,
                channelPorts = PortUtils.parsePorts(saved.channelPortsCsv),
                streamWindowMb = saved.streamWindowMb,
                chunkSize = saved.chunkSize
            ).normalized()
        }
        if (config == null) {
            Log.w(TAG, "Конфиг $connectionId не найден при восстановлении")
            return false
        }

        context.startForegroundService(SessionStores.buildVpnServiceIntent(context, config))
        return true
    }

    private const val TAG = "CalsaTra/Watchdog"

    // Shared request code so scheduling and cancelling address the same PendingIntent.
    internal const val WATCHDOG_REQUEST_CODE = 31008
}
