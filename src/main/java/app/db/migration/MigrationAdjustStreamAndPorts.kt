/*
 * Rewrites two exact old values in vpn_configs: a stream window of 32 becomes 8, and a channel
 * list of six 443 entries becomes seven. Any other value is left alone.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAdjustStreamAndPorts(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("UPDATE vpn_configs SET streamWindowMb = 8 WHERE streamWindowMb = 32")
    database.execSQL(
      "UPDATE vpn_configs SET channelPortsCsv = '443,443,443,443,443,443,443' WHERE channelPortsCsv = '443,443,443,443,443,443'",
    )
  }
}
