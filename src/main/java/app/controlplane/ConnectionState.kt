package app.controlplane

/** The VPN connection's state as the service publishes it through [VpnStateFlows]. */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    HANDSHAKING,
    CONNECTED,
    RECONNECTING,
    ERROR,
    DISCONNECTING;

    /** A session is up or being brought up. */
    fun isActive(): Boolean =
        this == CONNECTING || this == HANDSHAKING || this == CONNECTED || this == RECONNECTING
}
