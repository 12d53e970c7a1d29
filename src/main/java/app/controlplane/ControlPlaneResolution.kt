package app.controlplane

import app.controlplane.VpnConfig as ServerConfig

/**
 * Pairs a resolved ServerConfig with the ResolutionSource it came from.
 */
data class ControlPlaneResolution(
    val config: ServerConfig,
    val source: ResolutionSource,
)
