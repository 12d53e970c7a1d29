/*
 * Turns tcpAccelerator off on every vpn_configs row and, in the same UPDATE, sets streamWindowMb
 * to 256 and chunkSize to 65535.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationDisableTcpAccelerator(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("UPDATE vpn_configs SET tcpAccelerator = 0, streamWindowMb = 256, chunkSize = 65535")
  }
}
