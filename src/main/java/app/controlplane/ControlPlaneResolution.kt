package app.controlplane

/**
 * Pairs a resolved VpnConfig with the ResolutionSource it came from.
 */
data class ControlPlaneResolution(
    val config: VpnConfig,
    val source: ResolutionSource,
)
