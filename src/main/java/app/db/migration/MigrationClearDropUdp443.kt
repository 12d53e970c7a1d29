/*
 * Sets dropUdp443 to 0 on every vpn_configs row, since there is no WHERE clause, whatever each row
 * held before.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationClearDropUdp443(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("UPDATE vpn_configs SET dropUdp443 = 0")
  }
}
