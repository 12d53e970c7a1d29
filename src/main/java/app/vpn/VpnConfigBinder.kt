/*
 * Copies a VpnConfigEntity into an already prepared SQLiteStatement by position, so the caller's
 * insert SQL sets the column order and this object only has to match it. It keeps no state and
 * does not step or close the statement.
 */
package app.vpn

import androidx.sqlite.SQLiteStatement
import ru.calsatra.network.db.VpnConfigEntity

/**
 * Binds a row to the seventeen placeholders of the `vpn_configs` insert, in its column order.
 * Booleans are stored as 0/1.
 */
object VpnConfigBinder {
    fun bind(statement: SQLiteStatement, entity: VpnConfigEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.host)
        statement.bindText(4, entity.serverKeyHex)
        statement.bindText(5, entity.tlsSpkiPinSha256)
        statement.bindText(6, entity.controlPlaneUrl)
        // Int fields are widened to long here, and getById in VpnConfigDaoImpl narrows them back
        // with an int cast, so values round-trip unchanged.
        statement.bindLong(7, entity.sortOrder.toLong())
        statement.bindText(8, entity.tunnelMode)
        statement.bindText(9, entity.selectedPackagesCsv)
        statement.bindText(10, entity.customRoutesCsv)
        statement.bindLong(11, if (entity.killSwitchEnabled) 1L else 0L)
        statement.bindLong(12, if (entity.tcpOnlyTransport) 1L else 0L)
        statement.bindLong(13, if (entity.tcpAccelerator) 1L else 0L)
        statement.bindLong(14, if (entity.dropUdp443) 1L else 0L)
        statement.bindText(15, entity.channelPortsCsv)
        statement.bindLong(16, entity.streamWindowMb.toLong())
        statement.bindLong(17, entity.chunkSize.toLong())
    }
}
