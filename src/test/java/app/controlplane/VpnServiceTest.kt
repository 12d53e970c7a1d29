package app.controlplane

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.calsatra.network.vpn.CalsaTraNetworkService

@RunWith(AndroidJUnit4::class)
class VpnServiceTest {
    private fun awaitState(state: ConnectionState) {
        val end = System.currentTimeMillis() + 10_000
        while (VpnStateFlows.connectionStateFlow.value != state && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(state, VpnStateFlows.connectionStateFlow.value)
    }

    @Test
    fun startConnects() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val config = VpnConfig(
            id = "cfg1", name = "Test", host = "vpn.example", serverKeyHex = "ab".repeat(32),
            clientAccessKey = "", controlPlaneUrl = "", controlPlaneClientToken = "",
            killSwitchEnabled = true, tcpOnlyTransport = true, tcpAccelerator = true,
        )
        Robolectric.buildService(CalsaTraNetworkService::class.java, SessionStores.buildVpnServiceIntent(ctx, config))
            .create().startCommand(0, 1)
        awaitState(ConnectionState.CONNECTED)
    }
}
