/*
 * Turns ConnectivityManager callbacks into scores for DefaultNetworkListener, where lower is
 * better. Each capability change reports a score, or null when the network is unusable. A lost
 * network reports null, so its score is dropped.
 */
package app.controlplane

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        network.toString()
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val isNotVpn = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        // Below Android P this check is skipped, so every network counts as not suspended.
        val isActiveDefaultNetwork =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)

        // 0 = validated, 1 = not validated, 2 = suspended; null = unusable
        val priority = if (hasInternet && isNotVpn) {
            // Example: an internet, non-VPN network that is not suspended but not yet validated
            // scores 1, so it loses to a validated network scoring 0.
            if (!isActiveDefaultNetwork) 2 else if (isValidated) 0 else 1
        } else {
            null
        }

        network.toString()
        DefaultNetworkListener.updateNetworkScore(network, priority)
    }

    override fun onLost(network: Network) {
        network.toString()
        DefaultNetworkListener.updateNetworkScore(network, null)
    }

    override fun onUnavailable() = Unit
}
