/*
 * Turns tcpAccelerator on for every vpn_configs row and sets the stream window and chunk size back
 * to 16 and 16384, the defaults MigrationAddTransportColumns gives them.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationEnableTcpAccelerator(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("UPDATE vpn_configs SET tcpAccelerator = 1, streamWindowMb = 16, chunkSize = 16384")
  }
}
