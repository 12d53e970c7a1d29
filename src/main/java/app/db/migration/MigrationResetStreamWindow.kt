/*
 * Sets streamWindowMb to 32 and chunkSize to 16384 on every vpn_configs row, overwriting whatever
 * each row held.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationResetStreamWindow(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("UPDATE vpn_configs SET streamWindowMb = 32, chunkSize = 16384")
  }
}
