/*
 * Room database implementation backed by the single table vpn_configs: the open delegate handles
 * schema creation and opening, the invalidation tracker watches that one table, and the DAO is
 * built once on first use. No auto-migrations, auto-migration specs or type converters are
 * declared.
 */
package ru.calsatra.network.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import persistence.VpnConfigDaoImpl
import app.db.migration.VpnConfigDbDelegate

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Created lazily on the first vpnConfigDao() call and reused for every later call.
     */
    private val _vpnConfigDao by lazy { VpnConfigDaoImpl(this) }
    override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate = VpnConfigDbDelegate(this)
        return _openDelegate
    }

    override fun clearAllTables() {
        // The false flag tells Room that no foreign keys need handling while vpn_configs is
        // emptied.
        super.performClear(false, "vpn_configs")
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // No shadow or view tables are mapped, so only changes to vpn_configs trigger
        // invalidation.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "vpn_configs")
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // VpnConfigDao is listed with an empty list, so it needs no type converters.
        _typeConvertersMap[VpnConfigDao::class] = emptyList()
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun vpnConfigDao(): VpnConfigDao = _vpnConfigDao

    // The open delegate is a separate class and cannot reach the protected call itself.
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
}
