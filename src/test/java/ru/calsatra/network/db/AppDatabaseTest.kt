package ru.calsatra.network.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J15: the app's one database, its migrations on an old file, and the DAO. */
@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun closeDatabase() {
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
    }

    @Test
    fun getInstanceUpgradesAVersion1FileTo16() = runBlocking {
        val file = context.getDatabasePath("vpn_configs.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE vpn_configs (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, host TEXT NOT NULL, sortOrder INTEGER NOT NULL DEFAULT 0)")
            old.execSQL("INSERT INTO vpn_configs VALUES ('a1', 'Home', 'h.example', 3)")
            // onPreMigrate drops leftover FTS sync triggers before migrating, and only those.
            old.execSQL("CREATE TABLE side (x INTEGER)")
            old.execSQL("CREATE TRIGGER room_fts_content_sync_side_BEFORE_DELETE BEFORE DELETE ON side BEGIN SELECT 1; END")
            old.execSQL("CREATE TRIGGER side_keep BEFORE DELETE ON side BEGIN SELECT 1; END")
            old.version = 1
        }

        val db = AppDatabase.getInstance(context)
        assertSame(db, AppDatabase.getInstance(context))
        assertEquals(
            VpnConfigEntity("a1", "Home", "h.example", sortOrder = 3, streamWindowMb = 16),
            db.vpnConfigDao().getById("a1"),
        )
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { upgraded ->
            assertEquals(16, upgraded.version)
            upgraded.rawQuery("SELECT name FROM sqlite_master WHERE type = 'trigger'", null).use { c ->
                assertTrue(c.moveToFirst())
                assertEquals("side_keep", c.getString(0))
                assertEquals(1, c.count)
            }
        }
    }

    @Test
    fun daoUpsertGetListByOrderThenNameAndDelete() = runBlocking {
        val dao = AppDatabase.getInstance(context).vpnConfigDao()
        dao.upsert(VpnConfigEntity("b", "Beta", "b.example", sortOrder = 2))
        dao.upsert(VpnConfigEntity("z", "Zulu", "z.example", sortOrder = 1))
        dao.upsert(VpnConfigEntity("a", "Alpha", "a.example", sortOrder = 1))
        assertEquals(listOf("a", "z", "b"), dao.getAllAsFlow().first().map { it.id })

        val edited = VpnConfigEntity("z", "Aaron", "z2.example", sortOrder = 1, killSwitchEnabled = false, channelPortsCsv = "443")
        dao.upsert(edited)
        assertEquals(edited, dao.getById("z"))
        assertEquals(listOf("z", "a", "b"), dao.getAllAsFlow().first().map { it.id })

        dao.deleteById("z")
        assertNull(dao.getById("z"))
        assertEquals(listOf("a", "b"), dao.getAllAsFlow().first().map { it.id })
    }
}
