/*
 * Row of the vpn_configs table holding one saved connection: its server, pinning data and tunnel,
 * routing and transport settings.
 */
package ru.calsatra.network.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the id string; a row built with only id, name and host takes the defaults below, such
 * as a full tunnel, kill switch on and seven channel ports.
 */
@Entity(tableName = "vpn_configs")
data class VpnConfigEntity(
    @PrimaryKey val id: String,
    val name: String,
    val host: String,
    val serverKeyHex: String = "",
    val tlsSpkiPinSha256: String = "",
    val controlPlaneUrl: String = "",
    val sortOrder: Int = 0,
    val tunnelMode: String = "ALL",
    val selectedPackagesCsv: String = "",
    val customRoutesCsv: String = "",
    val killSwitchEnabled: Boolean = true,
    val tcpOnlyTransport: Boolean = true,
    val tcpAccelerator: Boolean = true,
    val dropUdp443: Boolean = false,
    val channelPortsCsv: String = "443,18080,18181,19090,20080,21337,25333",
    val streamWindowMb: Int = 8,
    val chunkSize: Int = 16384,
)
