/*
 * Keeps process-wide VPN state as StateFlows: connection state, error message, session statistics,
 * logs and the active profile id. Each private MutableStateFlow is published read-only, while
 * connectionState is also exposed mutable as a Java field. Statistics changes use update to copy
 * and modify atomically. setConnectionState, however, replaces the whole VpnSessionState and keeps
 * only the server host and port. Endpoint details and timestamps set before a state change are
 * therefore reset, so they must be written after it.
 */
package app.controlplane

import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object VpnStateFlows {
    /**
     * Uses a 24-hour clock with seconds, for example 14:05:09.
     */
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

    private val logBuffer = ArrayDeque<String>(1000)

    @JvmField val connectionState: MutableStateFlow<ConnectionState> = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionStateFlow: StateFlow<ConnectionState> = connectionState.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessageFlow: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _stats = MutableStateFlow(VpnSessionState())
    val statsFlow: StateFlow<VpnSessionState> = _stats.asStateFlow()

    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logsFlow: StateFlow<List<String>> = _logs.asStateFlow()

    /** Id of the profile the user last started; null once they disconnect. */
    private val _activeProfileId = MutableStateFlow<String?>(null)
    val activeProfileIdFlow: StateFlow<String?> = _activeProfileId.asStateFlow()

    fun setActiveProfileId(id: String?) {
        _activeProfileId.value = id
    }

    @JvmStatic
    fun setConnectionState(state: ConnectionState) {
        connectionState.value = state
        val currentStats = _stats.value
        // Every statistic other than serverHost and serverPort returns to VpnSessionState's
        // defaults, including traffic, ping and retryCount.
        _stats.value =
            VpnSessionState(
                serverHost = currentStats.serverHost,
                serverPort = currentStats.serverPort,
            )
    }

    /** The session's server and the address the tunnel got; kept until the next state change. */
    fun setEndpoint(serverHost: String, serverPort: Int, assignedIp: String?, prefixLen: Int) {
        _stats.update { it.copy(serverHost = serverHost, serverPort = serverPort, assignedIp = assignedIp, prefixLen = prefixLen) }
    }

    fun resetStats() {
        // Only retryCount is cleared; traffic and channel counts stay as they are.
        _stats.update { it.copy(retryCount = 0) }
    }

    @JvmStatic
    fun setErrorMessage(message: String?) {
        _errorMessage.value = message
    }

    fun setTimestamp(timestamp: Long?) {
        _stats.update { it.copy(connectedSince = timestamp) }
    }

    @JvmStatic
    fun updateTraffic(
        downloadBytes: Long,
        uploadBytes: Long,
        downloadSpeed: Float,
        uploadSpeed: Float,
    ) {
        _stats.update {
            // Negative inputs are clamped to zero, so -5 bytes is stored as 0.
            it.copy(
                downloadBytes = downloadBytes.coerceAtLeast(0L),
                uploadBytes = uploadBytes.coerceAtLeast(0L),
                downloadSpeed = downloadSpeed.coerceAtLeast(0f),
                uploadSpeed = uploadSpeed.coerceAtLeast(0f),
            )
        }
    }

    fun updateTransfer(
        pingMs: Long,
        connectedChannels: Int,
        totalChannels: Int,
        tunHealthy: Boolean,
        transportDiagnostics: String?,
    ) {
        // A negative total becomes 0, so coerceIn never gets an inverted range. With a total of 0
        // the connected count is forced to 0, and 5 connected out of 3 becomes 3.
        val safeTotal = if (totalChannels < 0) 0 else totalChannels
        _stats.update {
            val safeCurrent = connectedChannels.coerceIn(0, safeTotal)
            // Null keeps the previous diagnostics; new text is cut to its first 500 characters.
            val diag = transportDiagnostics?.take(500) ?: it.transportDiagnostics
            it.copy(
                pingMs = pingMs,
                connectedChannels = safeCurrent,
                totalChannels = safeTotal,
                tunHealthy = tunHealthy,
                transportDiagnostics = diag,
            )
        }
    }
}
