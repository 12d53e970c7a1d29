/*
 * Checks AppDatabase's shared instance under Robolectric. Each test reaches it through
 * getInstance, and the @After hook closes it and clears INSTANCE. One test builds a version-1 file
 * by hand with raw SQLite, lets getInstance open and migrate it, then checks the row, the file
 * version and which triggers remain. Another drives the DAO's upsert, getById, deleteById and the
 * ordering and re-emission of getAllAsFlow. The last stores a row, names it as the auto-start
 * profile, and reads the row's settings back from the service intent Watchdog.recoverConnection
 * starts.
 */
package ru.calsatra.network.db

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.controlplane.Watchdog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.calsatra.network.BootReceiver

/** The app's one database, its migrations on an old file, the DAO, and the watchdog's config from a row. */
@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun closeDatabase() {
        // Close before clearing INSTANCE, so the next test's getInstance does not find a closed
        // database and builds a new one on its own file.
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
    }

    @Test
    fun getInstanceUpgradesAVersion1FileTo16() = runBlocking {
        // The file name must be the one AppDatabase opens, or getInstance would create a fresh
        // database and the upgrade from version 1 would never run.
        val file = context.getDatabasePath("vpn_configs.db").apply { parentFile!!.mkdirs() }
        // use closes this raw connection before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE vpn_configs (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, host TEXT NOT NULL, sortOrder INTEGER NOT NULL DEFAULT 0)")
            // Only the four version-1 columns are written; every later column must come from the
            // migrations' defaults.
            old.execSQL("INSERT INTO vpn_configs VALUES ('a1', 'Home', 'h.example', 3)")
            // onPreMigrate drops leftover FTS sync triggers before migrating, and only those.
            old.execSQL("CREATE TABLE side (x INTEGER)")
            // This name carries Room's room_fts_content_sync_ prefix, so the pre-migrate step
            // drops it; side_keep below lacks the prefix and must survive.
            old.execSQL("CREATE TRIGGER room_fts_content_sync_side_BEFORE_DELETE BEFORE DELETE ON side BEGIN SELECT 1; END")
            old.execSQL("CREATE TRIGGER side_keep BEFORE DELETE ON side BEGIN SELECT 1; END")
            // Setting user_version to 1 makes Room treat the file as version 1 and run the whole
            // chain up to 16.
            old.version = 1
        }

        val db = AppDatabase.getInstance(context)
        // A second call returns the cached instance, not a new database.
        assertSame(db, AppDatabase.getInstance(context))
        // Data-class equality covers every field, so each default the migrations filled in must
        // equal the entity constructor's default, apart from streamWindowMb, which the migration
        // sets to 16.
        assertEquals(
            VpnConfigEntity("a1", "Home", "h.example", sortOrder = 3, streamWindowMb = 16),
            db.vpnConfigDao().getById("a1"),
        )
        // Raw read-only access shows what the DAO cannot: the stored version and the remaining
        // triggers.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { upgraded ->
            assertEquals(16, upgraded.version)
            // Exactly one trigger row must come back, and it must be side_keep.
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
        // a and z share sortOrder 1 and sort by name (Alpha before Zulu), then b at sortOrder 2.
        assertEquals(listOf("a", "z", "b"), dao.getAllAsFlow().first().map { it.id })

        val edited = VpnConfigEntity("z", "Aaron", "z2.example", sortOrder = 1, killSwitchEnabled = false, channelPortsCsv = "443")
        // Same id z, so the row is replaced rather than added; the new name Aaron moves it ahead
        // of Alpha within sortOrder 1.
        dao.upsert(edited)
        assertEquals(edited, dao.getById("z"))
        assertEquals(listOf("z", "a", "b"), dao.getAllAsFlow().first().map { it.id })

        // A running collector gets the list again after a write.
        val lists = Channel<List<String>>(Channel.UNLIMITED)
        // The channel is unlimited, so send never suspends the collector.
        val collector = launch(Dispatchers.Default) { dao.getAllAsFlow().collect { lists.send(it.map { e -> e.id }) } }
        // The first emission is the current list, before any further write.
        assertEquals(listOf("z", "a", "b"), lists.receive())
        dao.deleteById("z")
        assertNull(dao.getById("z"))
        // Emissions that still include z are skipped until the list without it arrives; the
        // timeout turns a missing re-emission into a failure instead of a hang.
        withTimeout(10_000) { while (lists.receive() != listOf("a", "b")) Unit }
        // runBlocking waits for its children, so the never-ending collector must be cancelled for
        // the test to return.
        collector.cancel()
    }

    @Test
    fun watchdogRebuildsTheConfigFromTheRow() = runBlocking {
        val row = VpnConfigEntity(
            "r1", "Office", "o.example", serverKeyHex = "ab".repeat(32), tlsSpkiPinSha256 = "pin",
            controlPlaneUrl = "https://api.nimbus.example", tunnelMode = "EXCLUDE_APPS", selectedPackagesCsv = "a.b, c.d",
            killSwitchEnabled = false, tcpOnlyTransport = false, tcpAccelerator = false, dropUdp443 = true,
            channelPortsCsv = "443,8443", streamWindowMb = 32, chunkSize = 32768,
        )
        // The row and the auto-start profile id together let recoverConnection find this row.
        AppDatabase.getInstance(context).vpnConfigDao().upsert(row)
        BootReceiver.setAutoStartProfile(context, "r1")

        assertTrue(Watchdog.recoverConnection(context, "test"))
        // Robolectric's shadow records started services; this takes the next one.
        val intent = shadowOf(context as Application).nextStartedService
        assertEquals("ru.calsatra.network.action.START", intent.action)
        val extras = intent.extras!!
        // Values and keys line up by position; extras.get gives boxed Booleans and Ints that
        // compare equal to the literals.
        assertEquals(
            listOf("r1", "o.example", row.serverKeyHex, "pin", "https://api.nimbus.example", "EXCLUDE_APPS", false, false, false, true, 32, 32768),
            listOf("CONFIG_ID", "SERVER", "SERVER_KEY_HEX", "TLS_SPKI_PIN_SHA256", "CONTROL_PLANE_URL", "TUNNEL_MODE", "KILL_SWITCH", "TCP_ONLY", "TCP_ACCELERATOR", "DROP_UDP443", "STREAM_WINDOW_MB", "CHUNK_SIZE").map { extras.get(it) },
        )
        // The CSV "443,8443" arrives as an int array.
        assertEquals(listOf(443, 8443), intent.getIntArrayExtra("CHANNEL_PORTS")!!.toList())
        // "a.b, c.d" is split on commas and the space is trimmed.
        assertEquals(listOf("a.b", "c.d"), intent.getStringArrayListExtra("SELECTED_PACKAGES"))
    }
}

