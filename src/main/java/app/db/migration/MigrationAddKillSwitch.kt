/*
 * Adds killSwitchEnabled to vpn_configs as a NOT NULL integer, and every existing row takes the
 * default value 1.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAddKillSwitch(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN killSwitchEnabled INTEGER NOT NULL DEFAULT 1")
  }
}
