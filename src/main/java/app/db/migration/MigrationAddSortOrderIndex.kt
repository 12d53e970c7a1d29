/*
 * Creates the index on vpn_configs.sortOrder; IF NOT EXISTS lets this run without error where the
 * index already exists, such as after a rebuild.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAddSortOrderIndex(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL(
      "CREATE INDEX IF NOT EXISTS index_vpn_configs_sortOrder ON vpn_configs(sortOrder)",
    )
  }
}
