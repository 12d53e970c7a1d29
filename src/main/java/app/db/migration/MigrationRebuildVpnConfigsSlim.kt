/*
 * Shrinks vpn_configs to seven columns: id, name, host, sortOrder, tunnelMode, selectedPackagesCsv
 * and customRoutesCsv. It creates vpn_configs_new, copies only those columns, drops the old table
 * and renames the new one, so every other column and its data is lost.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationRebuildVpnConfigsSlim(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL(
      """
            CREATE TABLE IF NOT EXISTS vpn_configs_new (
                id TEXT NOT NULL PRIMARY KEY,
                name TEXT NOT NULL,
                host TEXT NOT NULL,
                sortOrder INTEGER NOT NULL DEFAULT 0,
                tunnelMode TEXT NOT NULL DEFAULT 'ALL',
                selectedPackagesCsv TEXT NOT NULL DEFAULT '',
                customRoutesCsv TEXT NOT NULL DEFAULT ''
            )
            """.trimIndent(),
    )
    database.execSQL(
      """
            INSERT INTO vpn_configs_new (id, name, host, sortOrder, tunnelMode, selectedPackagesCsv, customRoutesCsv)
            SELECT id, name, host, sortOrder, tunnelMode, selectedPackagesCsv, customRoutesCsv
            FROM vpn_configs
            """.trimIndent(),
    )
    database.execSQL("DROP TABLE vpn_configs")
    database.execSQL("ALTER TABLE vpn_configs_new RENAME TO vpn_configs")
    // The DROP took the sortOrder index with the old table, so it is created again on the renamed
    // one.
    database.execSQL(
      "CREATE INDEX IF NOT EXISTS index_vpn_configs_sortOrder ON vpn_configs(sortOrder)",
    )
  }
}
