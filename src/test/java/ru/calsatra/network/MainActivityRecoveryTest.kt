package ru.calsatra.network

import android.app.Application
import android.content.Context
import android.os.SystemClock
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.SessionStores
import app.controlplane.VpnConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import ru.calsatra.network.vpn.CalsaTraNetworkService

/** J1: MainActivity.onStart restarts the remembered connection only when the watchdog heartbeat is stale. */
@RunWith(AndroidJUnit4::class)
class MainActivityRecoveryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun rememberAConnection() {
        val config = VpnConfig(
            id = "cfg1", name = "Test", host = "vpn.example", serverKeyHex = "ab".repeat(32),
            clientAccessKey = "", controlPlaneUrl = "", controlPlaneClientToken = "",
            killSwitchEnabled = true, tcpOnlyTransport = true, tcpAccelerator = true,
        )
        SessionStores.saveLastConnection(app, config)
        // The device has been up a while, so heartbeats have positive times.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        BootReceiver.setAutoStartProfile(app, config.id)
    }

    private fun startWithHeartbeat(elapsed: Long) {
        check(elapsed > 0)
        app.getSharedPreferences("calsatra_watchdog", Context.MODE_PRIVATE).edit().putLong("heartbeat_elapsed", elapsed).commit()
        ActivityScenario.launch(MainActivity::class.java).close()
    }

    private fun awaitStartedService() = run {
        val end = System.currentTimeMillis() + 10_000
        var intent = shadowOf(app).nextStartedService
        while (intent == null && System.currentTimeMillis() < end) { Thread.sleep(50); intent = shadowOf(app).nextStartedService }
        intent
    }

    @Test
    fun staleHeartbeatStartsTheRememberedConnection() {
        // 40 s since the last heartbeat is past the 35 s limit.
        startWithHeartbeat(SystemClock.elapsedRealtime() - 40_000)
        val intent = awaitStartedService()
        assertEquals(CalsaTraNetworkService::class.java.name, intent?.component?.className)
        assertEquals("ru.calsatra.network.action.START", intent?.action)
    }

    @Test
    fun freshHeartbeatLeavesTheConnectionAlone() {
        startWithHeartbeat(SystemClock.elapsedRealtime() - 1_000)
        Thread.sleep(500)
        assertNull(shadowOf(app).nextStartedService)
    }
}
