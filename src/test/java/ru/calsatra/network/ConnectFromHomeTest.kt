/*
 * Launches MainActivity after resetting StubServer, presses connect on home and answers each step
 * the app raises, in order: the traffic disclosure dialog, the notification permission, the vendor
 * battery-settings screen and VPN consent. The START intent the activity then hands out is run in
 * a CalsaTraNetworkService built by Robolectric. The test waits on VpnStateFlows and on the
 * session card. Pressing the same button yields STOP, which is delivered to that same service
 * instance.
 */
package ru.calsatra.network

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.ConnectionState
import app.controlplane.VpnStateFlows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import ru.calsatra.network.vpn.CalsaTraNetworkService
import stubs.StubServer
import testsupport.forgetApplication

/** Connect and disconnect from the home screen's button: every step a user passes, then the service the app started. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ConnectFromHomeTest {
    /**
     * This is not a rule on its own: the RuleChain runs it inside the server reset, so the
     * activity launches against a freshly reset server.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Built on the first delivery and reused, so STOP reaches the instance that handled START.
     */
    private var service: ServiceController<CalsaTraNetworkService>? = null

    @get:Rule val rules: RuleChain = RuleChain
        .outerRule(object : ExternalResource() {
            override fun before() {
                StubServer.ensureStarted(); StubServer.reset(); forgetApplication()
            }
        })
        .around(compose)

    @After fun tearDown() {
        service?.destroy()
        // The connection state is reset so the next test does not begin in the state this one left
        // behind.
        VpnStateFlows.setConnectionState(ConnectionState.DISCONNECTED)
    }

    // Work posted to the main looper (coroutine resumptions, dialogs) runs between checks.
    private fun until(what: String, check: () -> Boolean) =
        compose.waitUntil(what, 60_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

    /** The START/STOP intent the app handed to Android, run the way Android runs it. */
    private fun deliverStartedService(startId: Int): Intent {
        // nextStartedService takes the oldest service intent the activity started and removes it
        // from the queue.
        val intent = shadowOf(compose.activity).nextStartedService
        service = (service ?: Robolectric.buildService(CalsaTraNetworkService::class.java, intent).create())
            .withIntent(intent).startCommand(0, startId)
        return intent
    }

    @Test
    fun connectAndDisconnectFromTheHomeScreen() {
        // A battery-settings screen exists, so the vendor background prompt has somewhere to send the user.
        val settings = Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
        shadowOf(compose.activity.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "BatterySettings" }
        })
        // The button is disabled while the account is busy.
        until("home screen") { compose.onAllNodesWithText("Free").fetchSemanticsNodes().isNotEmpty() && !compose.activity.viewModel.state.value.busy }
        val main = shadowOf(compose.activity)
        compose.onNodeWithText("ПОДКЛЮЧИТЬ").performClick()

        // First time: the traffic disclosure; accepting it is remembered.
        until("disclosure") { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The acceptance is stored as true in the disclosure preferences.
        assertTrue(compose.activity.getSharedPreferences("vpn_disclosure", 0).getBoolean("traffic_disclosure_v1", false))

        // Notification permission, granted.
        until("permission request") { main.lastRequestedPermission != null }
        val request = main.lastRequestedPermission
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), request.requestedPermissions.toList())
        // The grant is set on the application first, and then the result is delivered to the
        // activity's own callback.
        shadowOf(compose.activity.application).grantPermissions("android.permission.POST_NOTIFICATIONS")
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The vendor background prompt opens the settings screen; the user comes back.
        until("vendor settings") { main.peekNextStartedActivity()?.action == settings.action }
        // peekNextStartedActivity leaves the queue as it is. This call consumes the settings start
        // and returns RESULT_CANCELED to it, as a user coming back would.
        main.receiveResult(main.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Coming back shows a non-blank toast.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotBlank())

        // VpnService consent, accepted by the user.
        until("VPN consent") { main.peekNextStartedActivity() != null }
        val consent = main.nextStartedActivityForResult.intent
        // With a null prepare result, VpnService.prepare reports consent as already given from
        // here on.
        ShadowVpnService.setPrepareResult(null)
        main.receiveResult(consent, Activity.RESULT_OK, null)

        // START gets start id 1, and STOP below gets 2.
        val start = deliverStartedService(1)
        // The state is CONNECTING right after onStartCommand returns.
        assertEquals(ConnectionState.CONNECTING, VpnStateFlows.connectionStateFlow.value)
        assertEquals("ru.calsatra.network.action.START", start.action)
        assertEquals("calsatra-consumer", start.getStringExtra("CONFIG_ID"))
        assertEquals("free", start.getStringExtra("REQUESTED_SERVER_TIER"))
        assertEquals("https://api.nimbus.example", start.getStringExtra("CONTROL_PLANE_URL"))
        // Polled, because the service reaches CONNECTED only after its work with the server
        // completes.
        until("CONNECTED") { VpnStateFlows.connectionStateFlow.value == ConnectionState.CONNECTED }
        until("session card") { compose.onAllNodesWithText("EDGE-FREE-1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("7 каналов").assertExists()
        // The dashed timer placeholder is absent while connected.
        compose.onNodeWithText("--:--:--").assertDoesNotExist()

        // The same button disconnects.
        compose.onNodeWithText("ОТКЛЮЧИТЬ").performClick()
        // STOP goes to the same service instance that handled START.
        assertEquals("ru.calsatra.network.action.STOP", deliverStartedService(2).action)
        until("DISCONNECTED") { VpnStateFlows.connectionStateFlow.value == ConnectionState.DISCONNECTED }
        until("button back") { compose.onAllNodesWithText("ПОДКЛЮЧИТЬ").fetchSemanticsNodes().isNotEmpty() }
    }
}
