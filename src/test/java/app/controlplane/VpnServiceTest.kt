/*
 * Drives CalsaTraNetworkService through its START and STOP intents under Robolectric against
 * StubServer, which answers as account service and control plane and reports its state as JSON.
 * connect registers a device over HTTPS, stores its key and token, builds the start intent from
 * that config and waits for CONNECTED. Later tests act on the returned service and compare its
 * generation counter to tell whether a reconnect happened. tearDown destroys the service and
 * resets the shared connection state so the next test starts disconnected.
 */
package app.controlplane

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import health.MultipathHealthSnapshot
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import ru.calsatra.network.BootReceiver
import ru.calsatra.network.vpn.CalsaTraNetworkService
import stubs.StubServer

/** Connect, disconnect, screen and doze state, and the presence heartbeat through the service started by its intents, against the stand-ins. */
@RunWith(AndroidJUnit4::class)
class VpnServiceTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private var controller: ServiceController<CalsaTraNetworkService>? = null

    @Before fun setUp() {
        StubServer.ensureStarted()
        StubServer.reset()
    }

    @After fun tearDown() {
        controller?.destroy()
        VpnStateFlows.setConnectionState(ConnectionState.DISCONNECTED)
    }

    /** Runs the main looper (advancing its clock by [stepMs] each round) until [check] holds. */
    private fun until(what: String, stepMs: Long = 0, check: () -> Boolean) {
        // Polls under a 15 s wall-clock limit, failing with what in the message; each round runs
        // the looper by stepMs of its clock, where zero only runs tasks already due, then sleeps
        // 20 ms.
        val end = System.currentTimeMillis() + 15_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(20)
        }
    }

    /** A device registered with the stand-in account service; its key and token stored as the app stores them. */
    private fun consumerConfig(): VpnConfig {
        // A POST with a 43-character installation secret registers a new device; the JSON reply
        // supplies clientAccessKey and deviceToken.
        val connection = URL("https://api.quietnode.example/api/v3/account/device").openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write(JSONObject().put("installationSecret", "s".repeat(43)).put("deviceName", "Test").toString().toByteArray())
        }
        val account = JSONObject(connection.inputStream.bufferedReader().readText())
        // Saved under calsatra-consumer, the id of the config returned below.
        SessionStores.saveClientAccessKey(ctx, "calsatra-consumer", account.getString("clientAccessKey"))
        SessionStores.saveControlPlaneToken(ctx, "calsatra-consumer", account.getString("deviceToken"))
        // The host is left empty; the tests expect the control-plane assignment to supply it.
        return VpnConfig(
            id = "calsatra-consumer", name = "Free", host = "", clientAccessKey = account.getString("clientAccessKey"),
            controlPlaneUrl = "https://api.nimbus.example", controlPlaneClientToken = account.getString("deviceToken"),
            requestedServerTier = "free", killSwitchEnabled = true, tcpOnlyTransport = true, tcpAccelerator = true,
        )
    }

    /**
     * Flattens the devices of all accounts in StubServer's state, requires exactly one, and
     * returns its assignment with JSON null mapped to Kotlin null, so a released assignment reads
     * as null.
     */
    private fun assignment(): Any? =
        JSONObject(StubServer.state()).getJSONArray("accounts").let { accounts ->
            (0 until accounts.length()).flatMap { i -> accounts.getJSONObject(i).getJSONArray("devices").let { d -> (0 until d.length()).map { d.getJSONObject(it) } } }
                .single().opt("assignment")
        }.takeIf { it != JSONObject.NULL }

    private fun connect(): CalsaTraNetworkService {
        val intent = SessionStores.buildVpnServiceIntent(ctx, consumerConfig())
        // create, then startCommand with start id 1; STOP later uses id 2 on the same controller.
        controller = Robolectric.buildService(CalsaTraNetworkService::class.java, intent).create().startCommand(0, 1)
        until("CONNECTED") { VpnStateFlows.connectionStateFlow.value == ConnectionState.CONNECTED }
        return controller!!.get()
    }

    @Test fun startAssignsConnectsAndKeepsTheSessionUp() {
        // The traffic rules on snapshots of the test's own (no bytes pass the stand-in): totals from the first, speeds per second.
        fun snapshot(rx: Long, tx: Long) = MultipathHealthSnapshot(LongArray(33).also { it[0] = 1; it[1] = rx; it[2] = tx })
        val monitor = TrafficMonitor(Robolectric.buildService(CalsaTraNetworkService::class.java).get(), snapshot(1000, 500))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        monitor.sample(snapshot(6000, 1500))
        // From 1000 to 6000 bytes received over 5 s of looper clock: 5000 bytes since the first
        // snapshot and 1000 bytes per second.
        assertEquals(5000L to 1000f, VpnStateFlows.statsFlow.value.let { it.downloadBytes to it.downloadSpeed })
        Watchdog.cancelRecovery(ctx) // the heartbeat throttle is process-wide: forget earlier tests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // heartbeats are written at most every 15 s of uptime
        val service = connect()
        // The assignment must reach the applied config, the stats host, the server's device
        // record, the saved last connection and the boot auto-start id.
        assertEquals("edge-free-1", service.appliedConfig!!.assignedServerId)
        assertEquals("edge-free-1.nimbus.example", VpnStateFlows.statsFlow.value.serverHost)
        assertNotNull(assignment())
        assertEquals("edge-free-1", SessionStores.loadLastConnection(ctx)!!.assignedServerId)
        assertEquals("calsatra-consumer", BootReceiver.getLastConnectionId(ctx))
        // Connecting also writes a heartbeat, arms the watchdog alarm and runs in the foreground.
        assertTrue(ctx.getSharedPreferences("calsatra_watchdog", 0).getLong("heartbeat_elapsed", 0) > 0)
        assertNotNull(shadowOf(ctx.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The looper moves 200 ms a round until seven channels are up and the totals and speed
        // read zero.
        until("channels and 0 B/s", stepMs = 200) { VpnStateFlows.statsFlow.value.let { it.downloadBytes == 0L && it.downloadSpeed == 0f && it.connectedChannels == 7 } }
    }

    @Test fun stopReleasesTheAssignmentAndStops() {
        val service = connect()
        // STOP goes through the same controller, so the running instance handles it.
        controller!!.withIntent(Intent(ctx, CalsaTraNetworkService::class.java).setAction("ru.calsatra.network.action.STOP"))
            .startCommand(0, 2)
        // Stopping must release the assignment on the server, clear the auto-start id and remove
        // the heartbeat, and the service stops itself.
        until("DISCONNECTED and released") {
            VpnStateFlows.connectionStateFlow.value == ConnectionState.DISCONNECTED && assignment() == null
        }
        until("stopped") { shadowOf(service).isStoppedBySelf }
        assertNull(BootReceiver.getLastConnectionId(ctx))
        assertFalse(ctx.getSharedPreferences("calsatra_watchdog", 0).contains("heartbeat_elapsed"))
    }

    @Test fun screenAndDozeExitSampleAndReconnect() {
        val service = connect()
        // Screen off must be seen first; the doze change afterwards is expected to bump the
        // generation and end connected again.
        ctx.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        until("screen off") { !service.screenOn }
        val before = service.generation.get()
        ctx.sendBroadcast(Intent(android.os.PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
        until("reconnected", stepMs = 100) { service.generation.get() > before && VpnStateFlows.connectionStateFlow.value == ConnectionState.CONNECTED }
    }

    @Test fun aNewBestNetworkIsFollowedWithAReconnect() {
        val service = connect()
        val before = service.generation.get()
        val wifi = ShadowNetwork.newInstance(77)
        // A score update for a new network makes it the underlying one at once; the reconnect
        // follows asynchronously.
        DefaultNetworkListener.updateNetworkScore(wifi, 0)
        assertEquals(wifi, service.underlyingNetwork)
        until("reconnected", stepMs = 100) { service.generation.get() > before && VpnStateFlows.connectionStateFlow.value == ConnectionState.CONNECTED }
    }

    @Test fun presenceIsReportedEvery30sWhileConnected() = runTest {
        val service = connect()
        // The loop runs on runTest's virtual clock, so advanceTimeBy drives its 30 s period
        // without real waiting.
        val loop = NetworkWatchLoop(service, service.generation.get(), null, service.appliedConfig!!)
        val job = launch { with(loop) { run() } }
        fun presence() = JSONObject(StubServer.state()).getJSONArray("accounts").getJSONObject(0)
            .getJSONArray("devices").getJSONObject(0).getInt("presenceCount")
        // At 29 s no presence report has arrived; at 30.001 s one is due, and until then polls
        // until the server has counted it.
        advanceTimeBy(29_000); runCurrent()
        assertEquals(0, presence())
        advanceTimeBy(1_001); runCurrent()
        until("presence") { presence() == 1 }
        job.cancel()
    }

    @Test fun staleRetryOfAnOlderGenerationDoesNothing() {
        val service = connect()
        val gen = service.generation.get()
        @Suppress("UNCHECKED_CAST")
        runBlocking { (ConfigRetryCoroutine(service, gen - 1, service.appliedConfig!!, null) as suspend CoroutineScope.() -> Unit).invoke(this) }
        assertEquals(gen, service.generation.get())
        assertEquals(ConnectionState.CONNECTED, VpnStateFlows.connectionStateFlow.value)
    }
}
