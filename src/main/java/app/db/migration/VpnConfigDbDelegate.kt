/*
 * Gives Room the open-time hooks for a database with one table, vpn_configs: how to create it,
 * drop it, prepare for migrations and check the result afterwards. onPreMigrate clears certain
 * triggers before migrations run, and onValidateSchema compares the live table with the 17 columns
 * and the sortOrder index described here. The identity hash passed to the constructor is the same
 * one createAllTables writes into room_master_table, so when the schema changes these must change
 * together with the column lists in createAllTables and onValidateSchema.
 */
package app.db.migration

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import ru.calsatra.network.db.AppDatabase_Impl

/**
 * The first argument is the schema version this delegate describes; the first hash is the value
 * stored in room_master_table by createAllTables.
 */
class VpnConfigDbDelegate(val database: AppDatabase_Impl) :
    RoomOpenDelegate(16, "a3016efefba95af09b3288128e3d4c64", "4ff330e97bf3ac2b9d8878e9f6d7a902") {
    override fun createAllTables(connection: SQLiteConnection) {
        // Unlike the migrations, this declares no column defaults. Names, types and NOT NULL flags
        // must agree with the expected columns in onValidateSchema so that both describe the same
        // table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vpn_configs` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `serverKeyHex` TEXT NOT NULL, `tlsSpkiPinSha256` TEXT NOT NULL, `controlPlaneUrl` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `tunnelMode` TEXT NOT NULL, `selectedPackagesCsv` TEXT NOT NULL, `customRoutesCsv` TEXT NOT NULL, `killSwitchEnabled` INTEGER NOT NULL, `tcpOnlyTransport` INTEGER NOT NULL, `tcpAccelerator` INTEGER NOT NULL, `dropUdp443` INTEGER NOT NULL, `channelPortsCsv` TEXT NOT NULL, `streamWindowMb` INTEGER NOT NULL, `chunkSize` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vpn_configs_sortOrder` ON `vpn_configs` (`sortOrder`)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row with id 42; when that row
        // exists, its hash is overwritten and the statement does not fail.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3016efefba95af09b3288128e3d4c64')");
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Only vpn_configs is dropped, so room_master_table and any other table stay in place.
        connection.execSQL("DROP TABLE IF EXISTS `vpn_configs`");
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        // Passes the open connection to the database object for its invalidation-tracker setup.
        database.initInvalidationTracker(connection);
    }

    // Drops leftover FTS content-sync triggers before migrating.
    override fun onPreMigrate(connection: SQLiteConnection) {
        // All names are gathered first and dropped only after use has closed the SELECT, so no
        // DROP alters sqlite_master while that statement is still reading it.
        val triggerNames = ArrayList<String>(10);
        connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.step()) {
                triggerNames.add(statement.getText(0));
            }
        }
        for (triggerName in triggerNames) {
            // Only triggers with this name prefix are dropped and other triggers are kept; IF
            // EXISTS means a name that is already gone causes no error.
            if (triggerName.startsWith("room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
            }
        }
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Builds the expected vpn_configs shape, reads the real one with TableInfo.read and compares
     * the two. A mismatch returns an invalid result whose message shows the expected table and
     * then the found one, and a match returns valid with no message.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsVpnConfigs = LinkedHashMap<String, TableInfo.Column>();
        // The arguments are name, type, not-null, primary-key position, default and created-from.
        // id is the only column at position 1, all others are 0, and every expected default is
        // null.
        _columnsVpnConfigs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVpnConfigs.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("host", TableInfo.Column("host", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("serverKeyHex", TableInfo.Column("serverKeyHex", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("tlsSpkiPinSha256",
                TableInfo.Column("tlsSpkiPinSha256", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("controlPlaneUrl",
                TableInfo.Column("controlPlaneUrl", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("tunnelMode", TableInfo.Column("tunnelMode", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("selectedPackagesCsv",
                TableInfo.Column("selectedPackagesCsv", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("customRoutesCsv",
                TableInfo.Column("customRoutesCsv", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("killSwitchEnabled",
                TableInfo.Column("killSwitchEnabled", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("tcpOnlyTransport",
                TableInfo.Column("tcpOnlyTransport", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("tcpAccelerator",
                TableInfo.Column("tcpAccelerator", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("dropUdp443", TableInfo.Column("dropUdp443", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("channelPortsCsv",
                TableInfo.Column("channelPortsCsv", "TEXT", true, 0, null, 1));
        _columnsVpnConfigs.put("streamWindowMb",
                TableInfo.Column("streamWindowMb", "INTEGER", true, 0, null, 1));
        _columnsVpnConfigs.put("chunkSize", TableInfo.Column("chunkSize", "INTEGER", true, 0, null, 1));
        // No foreign keys are expected, so an empty set takes part in the comparison.
        val _foreignKeysVpnConfigs = LinkedHashSet<TableInfo.ForeignKey>();
        val _indicesVpnConfigs = LinkedHashSet<TableInfo.Index>();
        // Expects a non-unique ascending index on sortOrder, the same index that createAllTables
        // and the migrations create.
        _indicesVpnConfigs.add(TableInfo.Index("index_vpn_configs_sortOrder", false,
                listOf("sortOrder"), listOf("ASC")));
        val _infoVpnConfigs = TableInfo("vpn_configs", _columnsVpnConfigs, _foreignKeysVpnConfigs,
                _indicesVpnConfigs);
        val _existingVpnConfigs = TableInfo.read(connection, "vpn_configs");
        if (!_infoVpnConfigs.equals(_existingVpnConfigs)) {
            return RoomOpenDelegate.ValidationResult(false, """
                    vpn_configs(ru.calsatra.network.db.VpnConfigEntity).
                     Expected:
                    """.trimIndent() + "\n" + _infoVpnConfigs + "\n" + " Found:\n" + _existingVpnConfigs);
        }
        return RoomOpenDelegate.ValidationResult(true, null);
    }
}
