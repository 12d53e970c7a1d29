/*
 * Runs the recovery paths as Android would: BootReceiver on broadcasts,
 * Watchdog.recoverConnection, MainActivity's start-up check of the heartbeat age, and the alarm a
 * heartbeat arms, which fires VpnWatchdogReceiver. Before each test the last connection cfg-7 is
 * saved and marked for auto-start. Every check reads the START intent Robolectric captured, whose
 * extras carry the chosen config to CalsaTraNetworkService.
 */
package app.controlplane

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import ru.calsatra.network.BootReceiver
import ru.calsatra.network.MainActivity
import ru.calsatra.network.db.AppDatabase
import ru.calsatra.network.db.VpnConfigEntity
import ru.calsatra.network.vpn.CalsaTraNetworkService
import ru.calsatra.network.vpn.VpnWatchdogReceiver

/** Boot auto-reconnect and watchdog recovery, the receivers called the way Android calls them. */
@RunWith(AndroidJUnit4::class)
class RecoveryReceiversTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val config = VpnConfig(
        id = "cfg-7", name = "Saved", host = "vpn.example", serverKeyHex = "ab".repeat(32), clientAccessKey = "",
        controlPlaneUrl = "", controlPlaneClientToken = "", killSwitchEnabled = true, tcpOnlyTransport = true,
        tcpAccelerator = true, channelPorts = listOf(8443, 443),
    )

    @Before fun storeLastConnection() {
        SessionStores.saveLastConnection(app, config)
        BootReceiver.setAutoStartProfile(app, config.id)
    }

    /** The START intent the recovery sent, after the main looper ran for [ms] more milliseconds. */
    private fun startedService(ms: Long = 0): Intent? {
        // Polls for up to 10 s of wall time, idling the main looper and sleeping 20 ms between
        // rounds so a late start is still seen; null means none came. The looper clock is advanced
        // by ms only after the start was found.
        val end = System.currentTimeMillis() + 10_000
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedService
            if (started == null) Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return started
    }

    @Test fun bootCompletedStartsTheLastConnection() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val start = startedService()!!
        assertEquals(CalsaTraNetworkService::class.java.name, start.component!!.className)
        assertEquals("ru.calsatra.network.action.START", start.action)
        assertEquals("cfg-7", start.getStringExtra("CONFIG_ID"))
        // The ports reach the service as an int array in the saved order.
        assertEquals(listOf(8443, 443), start.getIntArrayExtra("CHANNEL_PORTS")!!.toList())
    }

    @Test fun otherActionsAndAForgottenConnectionStartNothing() {
        // A timezone change is not a boot, and once the auto-start profile is cleared a boot has
        // nothing to start.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_TIMEZONE_CHANGED))
        BootReceiver.setAutoStartProfile(app, null)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Sleeping and then idling gives any late start the chance to appear before asserting that
        // none was sent.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun recoveryRebuildsFromTheDatabaseRowWhenTheLastConnectionIsAnotherOne() = runBlocking {
        // The row cfg-9 is not the saved last connection cfg-7, so recovery must build the intent
        // from the database row: its comma list of packages becomes a list without spaces and its
        // port text an int array.
        AppDatabase.getInstance(app).vpnConfigDao().upsert(
            VpnConfigEntity(id = "cfg-9", name = "Row", host = "row.example", tunnelMode = "EXCLUDE_APPS",
                selectedPackagesCsv = "a.b, c.d", channelPortsCsv = "9443", killSwitchEnabled = false),
        )
        BootReceiver.setAutoStartProfile(app, "cfg-9")
        assertTrue(Watchdog.recoverConnection(app, "test"))
        val start = startedService()!!
        assertEquals("row.example", start.getStringExtra("SERVER"))
        assertEquals("EXCLUDE_APPS", start.getStringExtra("TUNNEL_MODE"))
        assertEquals(listOf("a.b", "c.d"), start.getStringArrayListExtra("SELECTED_PACKAGES"))
        assertEquals(listOf(9443), start.getIntArrayExtra("CHANNEL_PORTS")!!.toList())
        BootReceiver.setAutoStartProfile(app, "cfg-unknown")
        // An auto-start id with no row and no matching last connection makes recovery report
        // false.
        assertFalse(Watchdog.recoverConnection(app, "test"))
    }

    @Test fun mainActivityRecoversOnlyAfterAStaleHeartbeat() {
        // Advances the clock a minute so the heartbeat stamps written below stay positive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val prefs = app.getSharedPreferences("calsatra_watchdog", 0)
        // A heartbeat 34 s old is still fresh and the activity starts nothing; at 35 s it is stale
        // and the activity restarts cfg-7, so the threshold lies between the two.
        prefs.edit().putLong("heartbeat_elapsed", SystemClock.elapsedRealtime() - 34_000).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(app).nextStartedService)
        }
        prefs.edit().putLong("heartbeat_elapsed", SystemClock.elapsedRealtime() - 35_000).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            assertEquals("cfg-7", startedService()!!.getStringExtra("CONFIG_ID"))
        }
    }

    @Test fun heartbeatArmsTheAlarmWhoseReceiverRecoversAndFinishesOnce() {
        Watchdog.cancelRecovery(app) // forgets heartbeats of earlier tests (the throttle is process-wide)
        // A minute of looper clock so this heartbeat is not dropped by the 15 s throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        Watchdog.recordHeartbeat(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm is set 45 s after the heartbeat on the elapsed-realtime clock and wakes the
        // device.
        assertEquals(SystemClock.elapsedRealtime() + 45_000, alarm.triggerAtTime)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // A heartbeat 10 s later is dropped (at most one per 15 s): the alarm stays where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        Watchdog.recordHeartbeat(app)
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        assertEquals(VpnWatchdogReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // Fires the PendingIntent as the alarm would, delivering the broadcast to
        // VpnWatchdogReceiver.
        alarm.operation!!.send()
        // The recovery finishes the broadcast; the timeout 9 s later must not finish it again (that would throw).
        val start = startedService(ms = 10_000)!!
        assertEquals("cfg-7", start.getStringExtra("CONFIG_ID"))
        // The kill switch set in cfg-7 arrives as a true extra.
        assertTrue(start.getBooleanExtra("KILL_SWITCH", false))
    }
}
