/*
 * Checks a server assignment from the control panel and folds it into a VpnConfig. applyTo calls
 * validate first, so any bad field throws IllegalArgumentException before the current config is
 * touched. validate returns a copy with the host, bootstrap address, key and pin normalized and
 * serverId trimmed, and applyTo copies those onto the config and normalizes the result. The lease
 * fields are checked but never reach the config.
 */
package app.controlplane

import java.net.IDN
import java.time.OffsetDateTime
import java.util.Locale
import ru.calsatra.core.NativeCore

/**
 * Assignment as returned by the control panel. validate() turns it into a checked, normalized copy
 * before any of it reaches a VpnConfig.
 */
data class ControlPlaneAssignment(
    val serverId: String,
    val host: String,
    val bootstrapIpv4: String,
    val serverPublicKey: String,
    val tlsSpkiPinSha256: String,
    val channelPorts: List<Int>,
    val leaseSeconds: Int,
    val leaseExpiresAt: String,
    val serverTier: String
) {
    /**
     * Only host, key, pin, bootstrap address, server id, tier and ports are replaced; every other
     * setting of currentConfig is kept, then the merged config is normalized again.
     */
    fun applyTo(currentConfig: VpnConfig): VpnConfig {
        val normalized = validate()
        return currentConfig.copy(
            host = normalized.host,
            serverKeyHex = normalized.serverPublicKey,
            tlsSpkiPinSha256 = normalized.tlsSpkiPinSha256,
            bootstrapIpv4 = normalized.bootstrapIpv4,
            assignedServerId = normalized.serverId,
            requestedServerTier = normalized.serverTier,
            channelPorts = normalized.channelPorts
        ).normalized()
    }

    /**
     * Fields are checked in order and the first bad one throws, so a message names only that
     * field; each message is a fixed text carried by IllegalArgumentException.
     */
    fun validate(): ControlPlaneAssignment {
        // Accepts either a literal IPv4 address or an IDN host name whose ASCII labels are all valid.
        val host = runCatching {
            // Whitespace is trimmed first, then leading and trailing dots, so " vpn.example.com. "
            // becomes "vpn.example.com".
            val candidate = host.trim().trim('.')
            // A literal IPv4 address wins; only when normalizeIpv4 returns null is the value
            // treated as a host name.
            normalizeIpv4(candidate) ?: run {
                // The 253-character limit is the DNS name limit; rejecting '/' and ':' keeps out
                // URLs, host:port forms and IPv6 literals.
                require(candidate.length in 1..253 && '/' !in candidate && ':' !in candidate)
                // IDN.toASCII turns Unicode labels into their ASCII form and throws on malformed
                // input; that throw, like a failed require, is swallowed by runCatching and
                // becomes the same server-address error.
                val ascii = IDN.toASCII(candidate).lowercase(Locale.ROOT)
                require(ascii.split('.').all { hostLabelPattern.matches(it) })
                ascii
            }
        }.getOrNull()
            ?: throw IllegalArgumentException(
                "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430"
            )
        val bootstrapIpv4 = normalizeIpv4(bootstrapIpv4)
            ?: throw IllegalArgumentException(
                "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 bootstrap IPv4"
            )
        val serverPublicKey = normalizeSha256(serverPublicKey)
            ?: throw IllegalArgumentException(
                "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u043a\u043b\u044e\u0447 \u0441\u0435\u0440\u0432\u0435\u0440\u0430"
            )
        // The pin is accepted with or without a leading "sha256/", so "sha256/<hex>" and "<hex>"
        // normalize alike.
        val pin = normalizeSha256(tlsSpkiPinSha256.removePrefix("sha256/"))
            ?: throw IllegalArgumentException(
                "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 TLS SPKI pin"
            )
        // The pattern is matched against the untrimmed serverId, while the returned copy stores it
        // trimmed.
        require(serverIdPattern.matches(serverId)) { "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 serverId" }
        // Between one and NativeCore.CHANNEL_COUNT ports, each in 1..65535, with no repeats: [443,
        // 443] fails because distinct() gives [443], which differs from the original list.
        require(
            channelPorts.isNotEmpty() &&
                channelPorts.size <= NativeCore.CHANNEL_COUNT &&
                channelPorts.all { it in 1..65535 } &&
                channelPorts.distinct() == channelPorts
        ) { "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a \u043a\u0430\u043d\u0430\u043b\u043e\u0432" }
        // The lease must run from 30 seconds to one hour inclusive.
        require(leaseSeconds in 30..3600) { "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0441\u0440\u043e\u043a \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f" }
        require(serverTier == "free" || serverTier == "premium") {
            "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044e \u0441\u0435\u0440\u0432\u0435\u0440\u0430"
        }

        // leaseExpiresAt must parse as an ISO-8601 date-time with an offset; it is only checked
        // and is kept as given.
        runCatching { OffsetDateTime.parse(leaseExpiresAt) }
            .onFailure {
                throw IllegalArgumentException(
                    "\u041f\u0430\u043d\u0435\u043b\u044c \u0432\u0435\u0440\u043d\u0443\u043b\u0430 \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0441\u0440\u043e\u043a \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f"
                )
            }

        return copy(
            serverId = serverId.trim(),
            host = host,
            bootstrapIpv4 = bootstrapIpv4,
            serverPublicKey = serverPublicKey,
            tlsSpkiPinSha256 = pin,
            channelPorts = channelPorts.toList()
        )
    }
}
