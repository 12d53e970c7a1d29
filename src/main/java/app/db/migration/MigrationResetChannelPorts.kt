/*
 * Replaces five known channel-port values with one seven-port list that starts with 443. The five
 * are the empty string, a lone 443, the earlier six-port list and the two all-443 lists; any
 * custom value stays as it is.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationResetChannelPorts(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL(
      "UPDATE vpn_configs SET channelPortsCsv = '443,18080,18181,19090,20080,21337,25333' WHERE channelPortsCsv = '' OR channelPortsCsv = '443' OR channelPortsCsv = '18080,18181,19090,20080,21337,25333' OR channelPortsCsv = '443,443,443,443,443,443' OR channelPortsCsv = '443,443,443,443,443,443,443'",
    )
  }
}
