/*
 * Applies AppDatabase's fifteen migrations by hand, in order, to a new version-1 table, then
 * checks the outcome with the schema validation of Room's generated code. openVersion1 builds the
 * starting table, chain lists the migrations, and validate compares the live table with the schema
 * expected for VpnConfigEntity over the same connection. One test runs the full chain and checks
 * that the row survives with each added column's default; the other stops one migration short and
 * expects validation to fail.
 */
package ru.calsatra.network.db

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.db.migration.VpnConfigDbDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MigrationChainTest {

    /** The version-1 table: the columns every later migration copies from. */
    private fun openVersion1(): SupportSQLiteDatabase {
        // No database name is set, so the framework helper opens an in-memory database and every
        // call starts empty.
        val config = SupportSQLiteOpenHelper.Configuration.builder(ApplicationProvider.getApplicationContext())
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE vpn_configs (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, host TEXT NOT NULL, sortOrder INTEGER NOT NULL DEFAULT 0)")
                }
                // A new in-memory database is only ever created at version 1, so no upgrade path
                // is needed.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        // Getting the writable database is what runs onCreate.
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    /**
     * Order matters: the test checks that index i runs from version i + 1 to i + 2.
     */
    private val chain = listOf(
        AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5,
        AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7, AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9,
        AppDatabase.MIGRATION_9_10, AppDatabase.MIGRATION_10_11, AppDatabase.MIGRATION_11_12, AppDatabase.MIGRATION_12_13,
        AppDatabase.MIGRATION_13_14, AppDatabase.MIGRATION_14_15, AppDatabase.MIGRATION_15_16,
    )

    /**
     * Gives isValid and, on a mismatch, expectedFoundMsg describing the expected and found table.
     */
    private fun validate(db: SupportSQLiteDatabase) =
        VpnConfigDbDelegate(AppDatabase_Impl()).onValidateSchema(SupportSQLiteConnection(db))

    @Test
    fun migrations1To16InOrderGiveTheValidatedSchemaAndKeepRows() {
        val db = openVersion1()
        // The row is inserted before migrating, to show that each table rebuild copies it forward.
        db.execSQL("INSERT INTO vpn_configs (id, name, host, sortOrder) VALUES (?, ?, ?, ?)", arrayOf<Any>("a1", "Home", "h.example", 3))
        chain.forEachIndexed { i, migration ->
            assertEquals(i + 1, migration.startVersion)
            assertEquals(i + 2, migration.endVersion)
            migration.migrate(db)
        }

        val result = validate(db)
        // On failure the expected/found text becomes the assertion message.
        assertTrue(result.expectedFoundMsg, result.isValid)
        db.query("SELECT id, name, host, sortOrder, serverKeyHex, tlsSpkiPinSha256, controlPlaneUrl, tunnelMode, selectedPackagesCsv, customRoutesCsv, killSwitchEnabled, tcpOnlyTransport, tcpAccelerator, dropUdp443, channelPortsCsv, streamWindowMb, chunkSize FROM vpn_configs").use { c ->
            assertTrue(c.moveToFirst())
            // Read as text, flags show as 1 or 0 (three on, dropUdp443 off), unset text columns as
            // empty strings, and the numbers as digits.
            assertEquals(
                listOf("a1", "Home", "h.example", "3", "", "", "", "ALL", "", "", "1", "1", "1", "0", "443,18080,18181,19090,20080,21337,25333", "16", "16384"),
                (0 until c.columnCount).map { c.getString(it) },
            )
            // The migrations neither drop nor duplicate the row.
            assertEquals(1, c.count)
        }
        db.close()
    }

    @Test
    fun validationRejectsATableOneMigrationShort() {
        val db = openVersion1()
        // dropLast(1) leaves out MIGRATION_15_16, so the table stays at its version-15 shape.
        chain.dropLast(1).forEach { it.migrate(db) }
        val result = validate(db)
        assertFalse(result.isValid)
        // The message starts with the table name and its entity class.
        assertTrue(result.expectedFoundMsg!!.startsWith("vpn_configs(ru.calsatra.network.db.VpnConfigEntity)."))
        db.close()
    }
}
