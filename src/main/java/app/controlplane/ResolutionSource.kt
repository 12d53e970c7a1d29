package app.controlplane

/** Where the server settings of a [ControlPlaneResolution] came from. */
enum class ResolutionSource {
    /** A fresh assignment fetched from the control plane. */
    CONTROL_PLANE,
    /** The assignment stored for this config, still within its lease. */
    CACHED_ASSIGNMENT,
    /** The config's own server settings (no control plane configured). */
    CONFIG,
}
