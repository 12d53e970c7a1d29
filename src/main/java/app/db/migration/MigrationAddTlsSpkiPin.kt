/*
 * Adds a NOT NULL text column tlsSpkiPinSha256 to vpn_configs, and SQLite fills every existing row
 * with the empty-string default.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAddTlsSpkiPin(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL(
      "ALTER TABLE vpn_configs ADD COLUMN tlsSpkiPinSha256 TEXT NOT NULL DEFAULT ''",
    )
  }
}
