/*
 * Rebuilds vpn_configs in steps: it creates vpn_configs_new with the wanted columns and defaults,
 * copies the rows across, drops the old table, renames the new one into its place and recreates
 * the sortOrder index. Every listed column keeps its data except serverKeyHex, which becomes an
 * empty string for all rows. Columns of the old table that this list does not name are not copied.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationRebuildVpnConfigs(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL(
      """
            CREATE TABLE IF NOT EXISTS vpn_configs_new (
                id TEXT NOT NULL PRIMARY KEY,
                name TEXT NOT NULL,
                host TEXT NOT NULL,
                serverKeyHex TEXT NOT NULL DEFAULT '',
                sortOrder INTEGER NOT NULL DEFAULT 0,
                tunnelMode TEXT NOT NULL DEFAULT 'ALL',
                selectedPackagesCsv TEXT NOT NULL DEFAULT '',
                customRoutesCsv TEXT NOT NULL DEFAULT '',
                killSwitchEnabled INTEGER NOT NULL DEFAULT 1,
                tcpOnlyTransport INTEGER NOT NULL DEFAULT 1,
                tcpAccelerator INTEGER NOT NULL DEFAULT 1,
                dropUdp443 INTEGER NOT NULL DEFAULT 0,
                channelPortsCsv TEXT NOT NULL DEFAULT '443,18080,18181,19090,20080,21337,25333',
                streamWindowMb INTEGER NOT NULL DEFAULT 8,
                chunkSize INTEGER NOT NULL DEFAULT 16384
            )
            """.trimIndent(),
    )
    // Each column in the SELECT must already exist in the old vpn_configs, or the statement fails;
    // serverKeyHex is read from a literal instead.
    database.execSQL(
      """
            INSERT INTO vpn_configs_new (
                id, name, host, serverKeyHex, sortOrder, tunnelMode,
                selectedPackagesCsv, customRoutesCsv, killSwitchEnabled,
                tcpOnlyTransport, tcpAccelerator, dropUdp443,
                channelPortsCsv, streamWindowMb, chunkSize)
            SELECT id, name, host, '', sortOrder, tunnelMode,
                selectedPackagesCsv, customRoutesCsv, killSwitchEnabled,
                tcpOnlyTransport, tcpAccelerator, dropUdp443,
                channelPortsCsv, streamWindowMb, chunkSize
            FROM vpn_configs
            """.trimIndent(),
    )
    database.execSQL("DROP TABLE vpn_configs")
    database.execSQL("ALTER TABLE vpn_configs_new RENAME TO vpn_configs")
    // Dropping the old table also removed its index, so the index is built again on the renamed
    // table.
    database.execSQL(
      "CREATE INDEX IF NOT EXISTS index_vpn_configs_sortOrder ON vpn_configs(sortOrder)",
    )
  }
}
