/*
 * Acts as a single-argument function whose body is picked by kind on each call, casting the
 * argument to whatever type that body needs. The bodies read every vpn_configs row into entities,
 * draw a background grid and curves, check a port range, step SQLite statements, narrow coroutine
 * context elements and test continuation jobs, among smaller checks. Calls share no state. An
 * argument of the wrong type for the chosen kind fails with ClassCastException.
 */
package common

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import ru.calsatra.network.db.VpnConfigEntity
import suppliers.Suppliers
import account.api.SupportMessage
import account.api.SupportTicket
import app.tariff.AppTheme

/** Single-argument lambdas merged into one class; [kind] selects the body. */
class MultiFunction1(@JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * Kind is fixed at construction, and any value other than 0 to 11 reaches the last branch,
     * where a continuation whose context holds no Job also counts as not completed, because null
     * != true is true.
     */
    override operator fun invoke(p0: Any?): Any? = when (kind) {
        0 -> Suppliers.defaultSupplier.invoke()
        1 -> p0 == null
        2 -> p0
        3 -> {
            val conn = p0 as SQLiteConnection
            // Name breaks ties in sortOrder, so rows (1, "b"), (1, "a"), (0, "z") come back as z,
            // a, b.
            val sql = "SELECT * FROM vpn_configs ORDER BY sortOrder ASC, name ASC"
            val st = conn.prepare(sql)
            try {
                // Column indexes are resolved by name once, before any row is read, so the column
                // order of SELECT * does not matter, and a missing column throws before the first
                // step.
                val _cursorIndexOfId = getColumnIndexOrThrow(st, "id")
                val _cursorIndexOfName = getColumnIndexOrThrow(st, "name")
                val _cursorIndexOfHost = getColumnIndexOrThrow(st, "host")
                val _cursorIndexOfServerKeyHex = getColumnIndexOrThrow(st, "serverKeyHex")
                val _cursorIndexOfTlsSpkiPinSha256 = getColumnIndexOrThrow(st, "tlsSpkiPinSha256")
                val _cursorIndexOfControlPlaneUrl = getColumnIndexOrThrow(st, "controlPlaneUrl")
                val _cursorIndexOfSortOrder = getColumnIndexOrThrow(st, "sortOrder")
                val _cursorIndexOfTunnelMode = getColumnIndexOrThrow(st, "tunnelMode")
                val _cursorIndexOfSelectedPackagesCsv = getColumnIndexOrThrow(st, "selectedPackagesCsv")
                val _cursorIndexOfCustomRoutesCsv = getColumnIndexOrThrow(st, "customRoutesCsv")
                val _cursorIndexOfKillSwitchEnabled = getColumnIndexOrThrow(st, "killSwitchEnabled")
                val _cursorIndexOfTcpOnlyTransport = getColumnIndexOrThrow(st, "tcpOnlyTransport")
                val _cursorIndexOfTcpAccelerator = getColumnIndexOrThrow(st, "tcpAccelerator")
                val _cursorIndexOfDropUdp443 = getColumnIndexOrThrow(st, "dropUdp443")
                val _cursorIndexOfChannelPortsCsv = getColumnIndexOrThrow(st, "channelPortsCsv")
                val _cursorIndexOfStreamWindowMb = getColumnIndexOrThrow(st, "streamWindowMb")
                val _cursorIndexOfChunkSize = getColumnIndexOrThrow(st, "chunkSize")
                val _result = mutableListOf<VpnConfigEntity>()
                // step() returns false after the last row, so an empty table yields an empty list.
                while (st.step()) {
                    val _item: VpnConfigEntity
                    val _tmpId: String
                    _tmpId = st.getText(_cursorIndexOfId)
                    val _tmpName: String
                    _tmpName = st.getText(_cursorIndexOfName)
                    val _tmpHost: String
                    _tmpHost = st.getText(_cursorIndexOfHost)
                    val _tmpServerKeyHex: String
                    _tmpServerKeyHex = st.getText(_cursorIndexOfServerKeyHex)
                    val _tmpTlsSpkiPinSha256: String
                    _tmpTlsSpkiPinSha256 = st.getText(_cursorIndexOfTlsSpkiPinSha256)
                    val _tmpControlPlaneUrl: String
                    _tmpControlPlaneUrl = st.getText(_cursorIndexOfControlPlaneUrl)
                    val _tmpSortOrder: Int
                    // The column is read as a 64-bit integer and toInt() keeps only its low 32
                    // bits.
                    _tmpSortOrder = st.getLong(_cursorIndexOfSortOrder).toInt()
                    val _tmpTunnelMode: String
                    _tmpTunnelMode = st.getText(_cursorIndexOfTunnelMode)
                    val _tmpSelectedPackagesCsv: String
                    _tmpSelectedPackagesCsv = st.getText(_cursorIndexOfSelectedPackagesCsv)
                    val _tmpCustomRoutesCsv: String
                    _tmpCustomRoutesCsv = st.getText(_cursorIndexOfCustomRoutesCsv)
                    val _tmpKillSwitchEnabled: Boolean
                    val _tmp: Int
                    _tmp = st.getLong(_cursorIndexOfKillSwitchEnabled).toInt()
                    // Flags are stored as integers, so 1 or 2 reads as true and 0 reads as false;
                    // the comparison is made after the toInt() truncation.
                    _tmpKillSwitchEnabled = _tmp != 0
                    val _tmpTcpOnlyTransport: Boolean
                    val _tmp_1: Int
                    _tmp_1 = st.getLong(_cursorIndexOfTcpOnlyTransport).toInt()
                    _tmpTcpOnlyTransport = _tmp_1 != 0
                    val _tmpTcpAccelerator: Boolean
                    val _tmp_2: Int
                    _tmp_2 = st.getLong(_cursorIndexOfTcpAccelerator).toInt()
                    _tmpTcpAccelerator = _tmp_2 != 0
                    val _tmpDropUdp443: Boolean
                    val _tmp_3: Int
                    _tmp_3 = st.getLong(_cursorIndexOfDropUdp443).toInt()
                    _tmpDropUdp443 = _tmp_3 != 0
                    val _tmpChannelPortsCsv: String
                    _tmpChannelPortsCsv = st.getText(_cursorIndexOfChannelPortsCsv)
                    val _tmpStreamWindowMb: Int
                    _tmpStreamWindowMb = st.getLong(_cursorIndexOfStreamWindowMb).toInt()
                    val _tmpChunkSize: Int
                    _tmpChunkSize = st.getLong(_cursorIndexOfChunkSize).toInt()
                    // The constructor arguments are positional, so their order must match
                    // VpnConfigEntity's parameter order.
                    _item = VpnConfigEntity(_tmpId, _tmpName, _tmpHost, _tmpServerKeyHex, _tmpTlsSpkiPinSha256, _tmpControlPlaneUrl, _tmpSortOrder, _tmpTunnelMode, _tmpSelectedPackagesCsv, _tmpCustomRoutesCsv, _tmpKillSwitchEnabled, _tmpTcpOnlyTransport, _tmpTcpAccelerator, _tmpDropUdp443, _tmpChannelPortsCsv, _tmpStreamWindowMb, _tmpChunkSize)
                    _result.add(_item)
                }
                // The list is returned from inside try, and finally closes the statement both on
                // return and on any exception.
                _result
            } finally { st.close() }
        }
        4 -> (p0 as SupportTicket).id
        5 -> (p0 as SupportMessage).id
        6 -> {
            val d = p0 as DrawScope
            val gridColor = Color.White.copy(alpha = 0.025f)
            // With a height of 600 the step is 50, so the eleven horizontal lines fall at y = 50
            // to 550, leaving out both edges.
            val step = d.size.height / 12f
            for (i in 1 until 12) {
                val oxP = i * step
                d.drawLine(gridColor, Offset(0f, oxP), Offset(d.size.width, oxP), 1f)
            }
            val gridColor2 = Color.White.copy(alpha = 0.018f)
            for (i in -3..8) {
                // i runs from -3 to 8, giving twelve diagonals. With a width of 800 they start at
                // x = -300 to 800, and each ends 448 further right at the bottom, so lines that
                // start left of the canvas still cross it.
                val oyP = i / 8f * d.size.width
                d.drawLine(gridColor2, Offset(oyP, 0f), Offset(d.size.width * 0.56f + oyP, d.size.height), 1f)
            }
            // with(AppTheme) brings drawCurve into scope. Every argument is a fraction of the
            // canvas size so the curves scale with it, and the negative factors give values above
            // or to the left of the origin.
            with(AppTheme) { d.drawCurve(d.size.width * 0.08f, 0.04f * -d.size.height, 0.84f * d.size.width, 1.04f * d.size.height, 0.34f * d.size.width, AppTheme.secondaryColor.copy(alpha = 0.13f), 2.2f) }
            with(AppTheme) { d.drawCurve(0.91f * d.size.width, 0.02f * d.size.height, 0.18f * d.size.width, 1.05f * d.size.height, 0.3f * -d.size.width, AppTheme.warningColor.copy(alpha = 0.11f), 2f) }
            with(AppTheme) { d.drawCurve(0.57f * d.size.width, -d.size.height * 0.08f, 0.63f * d.size.width, 1.08f * d.size.height, 0.15f * d.size.width, AppTheme.mutedColor.copy(alpha = 0.07f), 1.5f) }
            // Drawing produces nothing, so Unit is returned to satisfy the Any? result.
            Unit
        }
        // 1 and 65535 pass, while 0 and 65536 return false.
        7 -> (p0 as Int) in 1..65535
        8 -> (p0 as SQLiteStatement).step()
        // Only the first column of each row is read, and duplicates collapse, so rows 3, 3, 5 give
        // {3, 5}.
        9 -> { val st = p0 as SQLiteStatement; val _result = mutableSetOf<Int>(); while (st.step()) { _result.add(st.getLong(0).toInt()) }; _result.toSet() }
        // as? yields null when the element is not a dispatcher, but the outer cast still throws
        // for anything that is not a context element.
        10 -> (p0 as CoroutineContext.Element) as? CoroutineDispatcher
        11 -> (p0 as CoroutineContext.Element) as? ExecutorCoroutineDispatcher
        // Coroutines whose job has not completed yet.
        else -> (p0 as Continuation<*>).context[Job]?.isCompleted != true
    }
}
