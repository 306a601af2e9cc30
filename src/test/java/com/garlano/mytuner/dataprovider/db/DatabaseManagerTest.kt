/*
 * Checks that DatabaseManager.initialize copies the bundled catalogue database into place and
 * opens a session at the current schema version, that a copy made again keeps the user's data, and
 * that DatabaseOpenHelper upgrades an old file. Before a new copy replaces the catalogue,
 * favorites, recents and their podcasts are carried over, and the upgrade adds columns to the
 * existing tables.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun initializeCopiesTheBundledDatabaseAndOpensASession() {
        // Copies the bundled file to the app's database path and opens a greenDAO session on it.
        val session = DatabaseManager.initialize(context)

        assertTrue(context.getDatabasePath(DatabaseManager.DATABASE_NAME).exists())
        // The bundled top list holds radios 1, 2 and 4.
        assertEquals(listOf(1L, 2L, 4L), Radio.getTop(session, 10).map { it.id })
        // The opened file reports the same version as the generated DaoMaster schema.
        assertEquals(DaoMaster.SCHEMA_VERSION, (session.database.rawDatabase as SQLiteDatabase).version)
    }

    @Test
    fun recopyKeepsFavoritesRecentsAndPodcasts() {
        var session = DatabaseManager.initialize(context)
        UserSelectedEntityQueries.createFavoriteAndSync(context, session, Radio.get(session, 2)!!)
        UserSelectedEntityQueries.createRecentAndSync(context, session, Podcast(7, "Talk", null, "Host", "https://img.example/100x100b.jpg"))
        // A catalogue without a server timestamp is replaced by the bundled one
        Setting.setSetting(session, Setting.SETTING_SERVER_TIMESTAMP, "0")
        // Closed so that the next initialize opens the file again from scratch.
        session.database.close()

        session = DatabaseManager.initialize(context)

        // The bundled copy brings back its own server timestamp, 1700000000.
        assertEquals(1700000000L, Setting.getLongSetting(session, Setting.SETTING_SERVER_TIMESTAMP, 0L))
        assertEquals(listOf(2L), UserSelectedEntityQueries.getAllFavorites(session).map { it.selectable.objectId })
        assertEquals(listOf(7L), UserSelectedEntityQueries.getAllRecent(session).map { it.selectable.objectId })
        // The podcast row that the recent points to is copied over too, not only the recent entry
        // itself.
        assertNotNull(Podcast.get(session, 7))
    }

    @Test
    fun upgradeAddsStreamParamsAndRegionalSlug() {
        // A hand-built database with only a few columns and schema version 1039000 stands in for a
        // file from an older install.
        val path = context.getDatabasePath("old.sqlite")
        path.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(path, null).use {
            it.execSQL("CREATE TABLE \"stream\" (\"ID\" INTEGER PRIMARY KEY,\"URL\" TEXT,\"RANK\" INTEGER,\"QUALITY\" INTEGER,\"RADIO\" INTEGER)")
            it.execSQL("CREATE TABLE \"radio\" (\"ID\" INTEGER PRIMARY KEY,\"NAME\" TEXT)")
            it.execSQL("INSERT INTO radio VALUES (1, 'Old')")
            it.version = 1039000
        }

        // Opening it through the helper runs the upgrade from 1039000 to the current version.
        val db = DatabaseOpenHelper(context, "old.sqlite").writableDatabase

        // The query succeeds, so params_json now exists; the table has no rows.
        db.rawQuery("SELECT params_json FROM stream", null).use { assertEquals(0, it.count) }
        db.rawQuery("SELECT regional_slug FROM radio", null).use {
            it.moveToFirst()
            // The existing radio row gets an empty regional_slug, not null.
            assertEquals("", it.getString(0))
        }
        assertEquals(DaoMaster.SCHEMA_VERSION, db.version)
        db.close()
    }
}
