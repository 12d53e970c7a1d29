/*
 * Tracks which non-VPN internet network to prefer and reports changes to one listener.
 * NetworkChangeCallback delivers events on the main looper and feeds per-network scores into
 * updateNetworkScore. That method recomputes the best network under a lock and calls the listener
 * only when the choice changes. register and unregister reset the scores and the current choice,
 * and manage the single system callback registration.
 */
package app.controlplane

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Objects

object DefaultNetworkListener {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * NetworkChangeCallback rechecks capabilities on every change, because a matched network can
     * still get a null score.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .build()

    private val networkCallback = NetworkChangeCallback()

    /**
     * This field is set only after a successful registration, so unregister never releases a
     * callback the system refused.
     */
    private var registeredCallback: NetworkChangeCallback? = null

    @Volatile
    private var currentNetwork: Network? = null

    private val lock = Any()
    private val networkScores = LinkedHashMap<Network, Int>()

    private var networkChangeListener: ((Network?) -> Unit)? = null

    fun updateNetworkScore(network: Network, score: Int?) {
        val selected: Network?
        val unchanged: Boolean
        // The score is stored, the best network chosen and currentNetwork published in one lock,
        // so concurrent updates cannot interleave a stale choice.
        synchronized(lock) {
            if (score == null) {
                networkScores.remove(network)
            } else {
                networkScores[network] = score
            }
            selected = selectBestNetwork()
            unchanged = selected == currentNetwork
            currentNetwork = selected
        }
        // The listener runs outside the lock and only on a change; null means no usable network is
        // left.
        if (!unchanged) {
            Objects.toString(selected)
            networkChangeListener?.invoke(selected)
        }
    }

    /**
     * Drops scores and releases any earlier registration before registering. Returns false and logs when
     * the system rejects the callback.
     */
    fun register(context: Context, onNetworkChanged: (Network?) -> Unit): Boolean {
        networkChangeListener = onNetworkChanged

        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // Cleared so that the new registration starts without entries left over from the old one.
        synchronized(lock) {
            networkScores.clear()
            currentNetwork = null
        }

        // The system rejects a callback that is still registered: an earlier registration is released
        // first, so a failure here never loses the reference to one that still stands.
        registeredCallback?.let { runCatching { connectivityManager.unregisterNetworkCallback(it) } }
        val registerResult = runCatching {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback, mainHandler)
        }
        registerResult
            .onSuccess { registeredCallback = networkCallback }
            .onFailure { throwable ->
                registeredCallback = null
                Log.e("DefaultNetworkListener", "register failed: ${throwable.message}")
            }

        return registerResult.isSuccess
    }

    // Lowest score wins; the current network is kept when it ties with the best one.
    private fun selectBestNetwork(): Network? {
        val bestScore = networkScores.values.minOrNull() ?: return null
        currentNetwork?.let { current ->
            if (networkScores[current] == bestScore) return current
        }
        // With no tied current network, insertion order decides. Example: A=1 then B=0 selects B;
        // when B is lost, A is selected.
        return networkScores.entries.firstOrNull { it.value == bestScore }?.key
    }

    fun unregister(context: Context) {
        networkChangeListener = null
        synchronized(lock) {
            networkScores.clear()
            currentNetwork = null
        }

        // The reference is cleared before the attempt, so a failed release does not leave it
        // behind.
        val callback = registeredCallback ?: return
        registeredCallback = null

        runCatching {
            context.getSystemService(ConnectivityManager::class.java)
                .unregisterNetworkCallback(callback)
            Log.d("DefaultNetworkListener", "Unregistered network callback")
        }.onFailure { throwable ->
            Log.w(
                "DefaultNetworkListener",
                "unregister failed (possibly already unregistered): ${throwable.message}"
            )
        }
    }
}
