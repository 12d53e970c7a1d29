package app.controlplane

/** Which apps the tunnel carries; stored by [name]. */
enum class TunnelMode {
    ALL,
    EXCLUDE_APPS,
}
