package app.controlplane

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject

/**
 * HTTPS calls to the control plane (presence, server assignment, release). A `vm_device_` token
 * talks to the device API, any other token to the client API.
 */
object ControlPlaneClient {
    /** Background scope for fire-and-forget control-plane calls (release after a disconnect). */
    @JvmField
    val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** True when the config names a control plane and carries a token for it. */
    @JvmStatic
    fun hasServerConfig(config: VpnConfig): Boolean =
        config.controlPlaneUrl.isNotBlank() && config.controlPlaneClientToken.isNotBlank()

    private fun apiPrefix(token: String): String =
        if (token.startsWith("vm_device_")) "api/v2/device" else "api/v1/client"

    /** The validated network that is not a VPN, else the active network. */
    @JvmStatic
    fun pickBestNetwork(context: Context): Network? {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return null
        return cm.allNetworks.firstOrNull { network ->
            val caps = cm.getNetworkCapabilities(network)
            caps != null &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } ?: cm.activeNetwork
    }

    /** Opens a connection bound to [network] when one is given (so it bypasses the tunnel). */
    @JvmStatic
    @Throws(IOException::class)
    fun openControlConnection(
        url: String,
        method: String,
        token: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        network: Network?,
    ): HttpURLConnection {
        val target = URL(url)
        val connection = (network?.openConnection(target) ?: target.openConnection()) as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = connectTimeoutMs
        connection.readTimeout = readTimeoutMs
        connection.useCaches = false
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Accept", "application/json")
        return connection
    }

    /**
     * Asks the control plane for a server. [force] asks for a new assignment even when the current
     * one is still leased. Throws [IOException] on a transport error or a non-2xx answer.
     */
    @Throws(IOException::class)
    fun fetchAssignment(
        controlPlaneUrl: String,
        token: String,
        requestedTier: String,
        force: Boolean,
        network: Network?,
    ): ControlPlaneAssignment {
        val connection =
            openControlConnection("$controlPlaneUrl/${apiPrefix(token)}/assignment", "POST", token, 5000, 10000, network)
        try {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            val body = JSONObject().put("serverTier", requestedTier).put("force", force).toString()
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Assignment rejected with HTTP $code")
            val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            return parseAssignment(json)
        } finally {
            connection.disconnect()
        }
    }

    /** Gives the assigned server back to the control plane. Throws on failure. */
    @JvmStatic
    @Throws(IOException::class)
    fun releaseAssignment(controlPlaneUrl: String, token: String, network: Network?) {
        val connection =
            openControlConnection("$controlPlaneUrl/${apiPrefix(token)}/assignment/release", "POST", token, 5000, 5000, network)
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Release rejected with HTTP $code")
        } finally {
            connection.disconnect()
        }
    }

    /** An assignment as the control plane sends it and as the assignment store keeps it. */
    fun parseAssignment(json: JSONObject): ControlPlaneAssignment {
        val ports = json.getJSONArray("channelPorts")
        return ControlPlaneAssignment(
            serverId = json.getString("serverId"),
            host = json.getString("host"),
            bootstrapIpv4 = json.getString("bootstrapIpv4"),
            serverPublicKey = json.getString("serverPublicKey"),
            tlsSpkiPinSha256 = json.getString("tlsSpkiPinSha256"),
            channelPorts = List(ports.length()) { ports.getInt(it) },
            leaseSeconds = json.getInt("leaseSeconds"),
            leaseExpiresAt = json.getString("leaseExpiresAt"),
            serverTier = json.getString("serverTier"),
        )
    }
}
