/*
 * Holds one VPN profile's server, credentials, routing and transport settings, and normalized()
 * puts it into canonical form. normalized derives a cleaned value for fourteen fields
 * independently and compares each with its source. It returns the same instance when all of them
 * match, or otherwise a copy carrying every cleaned value. Fields it never touches, such as id,
 * name, tunnelMode and the boolean switches, keep their values in either case.
 */
package app.controlplane

/**
 * User-facing VPN configuration.
 */
data class VpnConfig(
    val id: String,
    val name: String,
    val host: String,
    val serverKeyHex: String = "",
    val clientAccessKey: String,
    /** SHA-256 pin of the TLS certificate's public key; [normalized] strips an optional `sha256/` prefix. */
    val tlsSpkiPinSha256: String = "",
    @JvmField
    val controlPlaneUrl: String,
    @JvmField
    val controlPlaneClientToken: String,
    val bootstrapIpv4: String = "",
    val assignedServerId: String = "",
    /** Either `free` or `premium`; [normalized] maps anything else to an empty string. */
    val requestedServerTier: String = "",
    val tunnelMode: TunnelMode = TunnelMode.ALL,
    val selectedPackages: List<String> = emptyList(),
    val customRoutes: List<String> = emptyList(),
    val killSwitchEnabled: Boolean,
    val tcpOnlyTransport: Boolean,
    val tcpAccelerator: Boolean,
    /** Off by default. */
    val dropUdp443: Boolean = false,
    val channelPorts: List<Int> = PortUtils.defaultPorts,
    val streamWindowMb: Int = 8,
    val chunkSize: Int = 16_384,
) {
    /**
     * **Ports:** [PortUtils.sanitizePorts] applies to [channelPorts] only.
     *
     * **Normalization:** hostnames / keys / hashes / IPs are trimmed; keys, the pin and the tier are lowercased.
     * [tlsSpkiPinSha256] accepts an optional `sha256/` prefix and normalizes to lowercase.
     * Returns this instance when nothing changes.
     */
    fun normalized(): VpnConfig {
        // Channel ports go through the shared sanitizer, so [0, 443] becomes defaultPorts.
        val newPorts = PortUtils.sanitizePorts(channelPorts)
        // The window is clamped to 1..64 MB: 0 becomes 1 and 100 becomes 64.
        val newWindow = streamWindowMb.coerceIn(1, 64)
        // The chunk size is clamped to 1024..65535: 512 becomes 1024, while the default 16384
        // passes unchanged.
        val newChunk = chunkSize.coerceIn(1024, 65535)
        val newHost = host.trim()
        val newKey = serverKeyHex.trim().lowercase()
        val newClient = clientAccessKey.trim().lowercase()
        val newPin =
            tlsSpkiPinSha256.trim().let {
                // The prefix check ignores case and drop(7) removes exactly its seven characters,
                // so " SHA256/AB " ends as "ab".
                if (it.startsWith("sha256/", ignoreCase = true)) it.drop(7) else it
            }.lowercase()
        // Trims whitespace and then every trailing slash, so " a/b// " becomes "a/b".
        val newCp = controlPlaneUrl.trim().trimEnd('/')
        // The token is only trimmed, not lowercased like the access key.
        val newCpTok = controlPlaneClientToken.trim()
        val newBoot = bootstrapIpv4.trim()
        val newAssigned = assignedServerId.trim()
        val tierRaw = requestedServerTier.trim().lowercase()
        // Case and surrounding spaces are ignored, so " Premium " becomes "premium" while "gold"
        // becomes empty.
        val newTier =
            when (tierRaw) {
                "free", "premium" -> tierRaw
                else -> ""
            }
        // Package names are not trimmed: blank entries are dropped, but " a" and "a" both survive,
        // and distinct keeps first occurrences in their original order.
        val newPkgs = selectedPackages.filter { it.isNotBlank() }.distinct()
        val newRoutes =
            customRoutes
                .asSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .toList()
        // Lists compare element by element, so input that is already clean matches here even when
        // it is a different list object.
        if (
            newPorts == channelPorts &&
            newWindow == streamWindowMb &&
            newChunk == chunkSize &&
            newHost == host &&
            newKey == serverKeyHex &&
            newClient == clientAccessKey &&
            newPin == tlsSpkiPinSha256 &&
            newCp == controlPlaneUrl &&
            newCpTok == controlPlaneClientToken &&
            newBoot == bootstrapIpv4 &&
            newAssigned == assignedServerId &&
            newTier == requestedServerTier &&
            newPkgs == selectedPackages &&
            newRoutes == customRoutes
        ) {
            return this
        }
        // Only the cleaned fields are replaced, and copy carries over all the others.
        return copy(
            host = newHost,
            serverKeyHex = newKey,
            clientAccessKey = newClient,
            tlsSpkiPinSha256 = newPin,
            controlPlaneUrl = newCp,
            controlPlaneClientToken = newCpTok,
            bootstrapIpv4 = newBoot,
            assignedServerId = newAssigned,
            requestedServerTier = newTier,
            selectedPackages = newPkgs,
            customRoutes = newRoutes,
            channelPorts = newPorts,
            streamWindowMb = newWindow,
            chunkSize = newChunk,
        )
    }

    /** Redacts the client access key and the control-plane token. */
    override fun toString(): String =
        "VpnConfig(id=$id, name=$name, host=$host, serverKeyHex=$serverKeyHex, clientAccessKey=<redacted>, " +
            "tlsSpkiPinSha256=$tlsSpkiPinSha256, controlPlaneUrl=$controlPlaneUrl, " +
            "controlPlaneClientToken=<redacted>, assignedServerId=$assignedServerId, requestedServerTier=$requestedServerTier, " +
            "tunnelMode=$tunnelMode, selectedPackages=$selectedPackages, customRoutes=$customRoutes, killSwitchEnabled=$killSwitchEnabled, " +
            "tcpOnlyTransport=$tcpOnlyTransport, tcpAccelerator=$tcpAccelerator, dropUdp443=$dropUdp443, channelPorts=$channelPorts, " +
            "streamWindowMb=$streamWindowMb, chunkSize=$chunkSize)"
}
