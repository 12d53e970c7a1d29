package app.controlplane

/** Состояние активной VPN-сессии. */
data class VpnSessionState(
    val assignedIp: String? = null,
    val prefixLen: Int = 24,
    val serverHost: String = "",
    val serverPort: Int = 443,
    val retryCount: Int = 0,
    val downloadBytes: Long = 0L,
    val uploadBytes: Long = 0L,
    val downloadSpeed: Float = 0f,
    val uploadSpeed: Float = 0f,
    val pingMs: Long = -1L,
    val connectedSince: Long? = null,
    val connectedChannels: Int = 0,
    val totalChannels: Int = 0,
    val tunHealthy: Boolean = false,
    val transportDiagnostics: String = "",
)
