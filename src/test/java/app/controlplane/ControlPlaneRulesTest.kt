/*
 * Checks plain-JVM rules the VPN jobs rest on, with no Android runner: assignment validation and
 * its effect on a config, port and tunnel-mode parsing, config normalising, panel settings,
 * reconnect backoff and the native health snapshot's layout check. Most rejection cases are copies
 * of the single valid assignment good with one field changed, so each failure points at that
 * field. The snapshot test changes a system property and restores it in finally.
 */
package app.controlplane

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.calsatra.core.NativeCore
import ru.calsatra.network.vpn.CalsaTraNetworkService

/** Rules the VPN jobs rest on: assignment validation, ports, config normalising, settings, backoff, health snapshot. */
class ControlPlaneRulesTest {
    /**
     * Upper case, so the tests can check that validate lower-cases both the key and the pin built
     * from it.
     */
    private val key = "AB".repeat(32)
    /**
     * The host carries spaces, upper case and a trailing dot and must come back as example.com;
     * the pin is the key behind a sha256/ prefix, which validation strips.
     */
    private val good = ControlPlaneAssignment(
        serverId = "edge-1", host = " Example.COM. ", bootstrapIpv4 = "192.0.2.10", serverPublicKey = key,
        tlsSpkiPinSha256 = "sha256/$key", channelPorts = listOf(8443, 443), leaseSeconds = 600,
        leaseExpiresAt = "2026-12-17T20:00:00+03:00", serverTier = "free",
    )

    /**
     * Any exception thrown by validate counts as a rejection; its type is not checked.
     */
    private fun rejected(a: ControlPlaneAssignment): Boolean = runCatching { a.validate() }.isFailure

    @Test fun assignmentIsNormalisedAndBadFieldsAreRejected() {
        val v = good.validate()
        assertEquals("example.com", v.host)
        assertEquals(key.lowercase(), v.serverPublicKey)
        assertEquals(key.lowercase(), v.tlsSpkiPinSha256)
        // Rejected in turn: a bracketed IPv6 literal as host, a zero-padded octet, a repeated
        // port, eight ports, a 29-second lease, a timestamp without offset, an unknown tier and an
        // id with spaces.
        assertTrue(rejected(good.copy(host = "[2001:db8::1]")))
        assertTrue(rejected(good.copy(bootstrapIpv4 = "192.0.2.010")))
        assertTrue(rejected(good.copy(channelPorts = listOf(443, 443))))
        assertTrue(rejected(good.copy(channelPorts = (1..8).toList())))
        assertTrue(rejected(good.copy(leaseSeconds = 29)))
        assertTrue(rejected(good.copy(leaseExpiresAt = "2026-12-17T20:00:00")))
        assertTrue(rejected(good.copy(serverTier = "gold")))
        assertTrue(rejected(good.copy(serverId = "id with spaces")))
    }

    @Test fun assignmentAppliesToTheConfig() {
        val config = VpnConfig(
            id = "c", name = "n", host = "old", clientAccessKey = "", controlPlaneUrl = "https://cp.example",
            controlPlaneClientToken = "t", requestedServerTier = "premium", killSwitchEnabled = true,
            tcpOnlyTransport = true, tcpAccelerator = true,
        )
        // applyTo takes host and ports from the assignment, records its server id and replaces the
        // requested premium tier with the assigned free.
        val applied = good.applyTo(config)
        assertEquals("example.com", applied.host)
        assertEquals("edge-1", applied.assignedServerId)
        assertEquals("free", applied.requestedServerTier)
        assertEquals(listOf(8443, 443), applied.channelPorts)
    }

    @Test fun portsAreSanitised() {
        // Zero and 70000 fall outside the port range and the repeated 443 collapses; the survivors
        // keep their order.
        assertEquals(listOf(443, 8080), PortUtils.sanitizePorts(listOf(0, 443, 443, 70000, 8080)))
        // A single distinct port is not enough and yields the defaults; so does the list of six
        // below, and nine valid ports are cut to the first seven.
        assertEquals(PortUtils.defaultPorts, PortUtils.sanitizePorts(listOf(443, 443)))
        assertEquals(PortUtils.defaultPorts, PortUtils.sanitizePorts(listOf(18080, 18181, 19090, 20080, 21337, 25333)))
        assertEquals((1..7).toList(), PortUtils.sanitizePorts((1..9).toList()))
        assertEquals(listOf(1, 2), PortUtils.parsePorts(" 1, x,2,,"))
        assertEquals(TunnelMode.ALL, PortUtils.parseTunnelMode("exclude_apps"))
    }

    @Test fun configIsNormalised() {
        val config = VpnConfig(
            id = "c", name = "n", host = " h ", clientAccessKey = " AA ", tlsSpkiPinSha256 = "SHA256/AbC",
            controlPlaneUrl = "https://cp.example//", controlPlaneClientToken = " t ", requestedServerTier = "Gold",
            customRoutes = listOf(" 10.0.0.0/8", "10.0.0.0/8", ""), killSwitchEnabled = true, tcpOnlyTransport = true,
            tcpAccelerator = true, streamWindowMb = 0, chunkSize = 100_000,
        ).normalized()
        // normalized drops the sha256/ prefix whatever its case and lower-cases the pin, trims and
        // lower-cases the key, strips trailing slashes, clears the unknown tier, trims and
        // de-duplicates routes dropping empties, raises a zero window to 1 and clamps 100000 down
        // to 65535.
        assertEquals("abc", config.tlsSpkiPinSha256)
        assertEquals("aa", config.clientAccessKey)
        assertEquals("https://cp.example", config.controlPlaneUrl)
        assertEquals("", config.requestedServerTier)
        assertEquals(listOf("10.0.0.0/8"), config.customRoutes)
        assertEquals(1, config.streamWindowMb)
        assertEquals(65535, config.chunkSize)
        // Normalising an already normal config returns the same instance, not a copy.
        assertSame(config, config.normalized())
    }

    @Test fun panelSettingsAreValidated() {
        val token = "vm_device_" + "a".repeat(32)
        assertEquals("https://cp.example", validateSettings("https://CP.example/", token).normalizedUrl)
        assertTrue(validateSettings("https://cp.example", token).isValid)
        assertTrue(validateSettings("http://cp.example", token).urlError != null)
        assertTrue(validateSettings("https://u@cp.example", token).urlError != null)
        assertTrue(validateSettings("https://cp.example/api", token).urlError != null)
        assertTrue(validateSettings("https://cp.example", "vm_other_" + "a".repeat(32)).tokenError != null)
        assertFalse(validateSettings("", "").isValid)
        assertNull(normalizeIpv4("256.1.1.1"))
    }

    @Test fun reconnectBacksOffUpToAMinute() {
        var delay = CalsaTraNetworkService.INITIAL_RETRY_DELAY_MS
        // Starting from INITIAL_RETRY_DELAY_MS and feeding each nextDelayMs back in, the delays
        // double from 3 s to 48 s and are then held at 60 s.
        val delays = (1..7).map { CalsaTraNetworkService.recoveryAction(true, delay).also { delay = it.nextDelayMs }.delayMs }
        assertEquals(listOf(3_000L, 6_000L, 12_000L, 24_000L, 48_000L, 60_000L, 60_000L), delays)
        // Offline, recovery waits for a network and counts no failure, and uses 3 s instead of the
        // 1 s passed in.
        val offline = CalsaTraNetworkService.recoveryAction(false, 1_000L)
        assertTrue(offline.waitForNetwork)
        assertFalse(offline.countFailure)
        assertEquals(3_000L, offline.delayMs)
    }

    @Test fun healthSnapshotOfAnotherLengthOrVersionIsRejected() {
        assertEquals(1L, NativeCore.INSTANCE.multipathHealthSnapshot!!.counters[0])
        try {
            // The transport stand-in answers as a native build of another layout would.
            System.setProperty("calsatra.stub.health", "2,33")
            assertNull(NativeCore.INSTANCE.multipathHealthSnapshot)
            System.setProperty("calsatra.stub.health", "1,32")
            assertNull(NativeCore.INSTANCE.multipathHealthSnapshot)
        } finally {
            // Cleared in finally so a failed assertion cannot leave the other layout in place for
            // later tests.
            System.clearProperty("calsatra.stub.health")
        }
    }
}
