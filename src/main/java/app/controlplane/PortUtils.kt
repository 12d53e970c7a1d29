/*
 * Cleans channel port lists and parses comma-separated text and tunnel mode names. sanitizePorts
 * filters, dedupes and caps ports, then swaps degenerate results for defaultPorts; the CSV helpers
 * trim tokens and drop empty and non-numeric ones.
 */
package app.controlplane

import ru.calsatra.core.NativeCore

object PortUtils {
    val defaultPorts: List<Int> = listOf(443, 18080, 18181, 19090, 20080, 21337, 25333)

    /** [defaultPorts] without 443; treated as equivalent to [defaultPorts]. */
    private val altPorts: List<Int> = listOf(18080, 18181, 19090, 20080, 21337, 25333)

    fun sanitizePorts(ports: List<Int>): List<Int> {
        val ok =
            ports
                .asSequence()
                .filter { it in 1..65535 }
                .distinct()
                .take(NativeCore.CHANNEL_COUNT)
                .toList()
        // For example, [0, 70000] filters to nothing and yields defaultPorts.
        if (ok.isEmpty()) return defaultPorts
        // A list holding nothing but 443 falls back to the defaults.
        if (ok.all { it == 443 }) return defaultPorts
        // List equality depends on order, so only altPorts in exactly this order is widened; the
        // same ports in another order come back as given.
        if (ok == altPorts) return defaultPorts
        return ok
    }

    /**
     * valueOf is case-sensitive, so null, unknown or differently cased names fall back to ALL.
     */
    fun parseTunnelMode(value: String?): TunnelMode =
        value?.let { runCatching { TunnelMode.valueOf(it) }.getOrNull() } ?: TunnelMode.ALL

    fun String.parsePorts(): List<Int> =
        this
            .splitCsv()
            .mapNotNull { it.toIntOrNull() }

    fun String.splitCsv(): List<String> =
        this
            .split(',')
            .map(String::trim)
            .filter(String::isNotEmpty)

    // The call form the stores use: PortUtils.parsePorts(csv).
    @JvmName("parsePortsOf") fun parsePorts(value: String) = value.parsePorts()
    @JvmName("splitCsvOf") fun splitCsv(value: String) = value.splitCsv()
}
