/*
 * Adds tunnelMode with the default 'ALL', plus two comma-separated text columns,
 * selectedPackagesCsv and customRoutesCsv, that start empty; every existing row gets these
 * defaults.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationAddTunnelModeColumns(
  startVersion: Int,
  endVersion: Int,
) : Migration(startVersion, endVersion) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN tunnelMode TEXT NOT NULL DEFAULT 'ALL'")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN selectedPackagesCsv TEXT NOT NULL DEFAULT ''")
    database.execSQL("ALTER TABLE vpn_configs ADD COLUMN customRoutesCsv TEXT NOT NULL DEFAULT ''")
  }
}
