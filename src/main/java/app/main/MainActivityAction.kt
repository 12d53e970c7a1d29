package app.main

import android.net.VpnService
import app.controlplane.VpnConfig
import ru.calsatra.network.MainActivity

/**
 * The last step of the connect flow (kind 0): asks for the VpnService consent when the system
 * still needs it and starts the VPN with [config] once it is given, or at once when it is not
 * needed.
 */
internal class MainActivityAction(
    private val activity: MainActivity,
    private val config: VpnConfig,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // prepare returns the consent screen's Intent until the user has accepted this app.
        val consent = VpnService.prepare(activity)
        if (consent != null) {
            // Run by ActivityResultHandler kind 0 on RESULT_OK.
            activity.viewModel.pendingCallback = { activity.viewModel.startVpn(activity, config) }
            activity.prepareVpnLauncher.launch(consent)
        } else {
            activity.viewModel.startVpn(activity, config)
        }
    }
}
