/*
 * Adds six transport settings to vpn_configs. Each is NOT NULL with a default that SQLite writes
 * into every existing row: tcpOnlyTransport and tcpAccelerator get 1, dropUdp443 gets 0, the
 * channel list holds six ports, the stream window is 16 and the chunk size is 16384.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAddTransportColumns(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN tcpOnlyTransport INTEGER NOT NULL DEFAULT 1")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN tcpAccelerator INTEGER NOT NULL DEFAULT 1")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN dropUdp443 INTEGER NOT NULL DEFAULT 0")
    // The ports are kept as one comma-separated text value, and MigrationResetChannelPorts matches
    // this exact string when it rewrites rows.
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN channelPortsCsv TEXT NOT NULL DEFAULT '18080,18181,19090,20080,21337,25333'")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN streamWindowMb INTEGER NOT NULL DEFAULT 16")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN chunkSize INTEGER NOT NULL DEFAULT 16384")
  }
}
