/*
 * Prepares the app's bundled SQLite catalogue at startup and opens a greenDAO session on it.
 * initialize first runs createOrUpdateDatabaseFile, which checks the file on disk with
 * shouldCopyDb. If the file is missing, has a wrong schema, lacks a valid server timestamp or
 * can't be read, it is replaced by the copy in assets through copyBundledDatabase. During a
 * replacement, the rows of podcasts and user_selected_entities are carried over from the old file
 * into the new one. Only after that does createSession flush any leftover WAL and open the file in
 * WAL mode through DatabaseOpenHelper.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.garlano.mytuner.dataprovider.db.errors.InitErrorCode
import com.garlano.mytuner.dataprovider.db.errors.RadiosDatabaseException
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import timber.log.Timber

object DatabaseManager {

    /**
     * Serves both as the file name under the app's databases directory and as the asset name the
     * bundled copy is read from.
     */
    const val DATABASE_NAME = "ituner.sqlite"

    /**
     * These two tables keep their rows across a replacement: loadMigrationCursors reads them from
     * the old file and saveMigrationCursors writes them into the new one.
     */
    private const val TABLE_PODCASTS = "podcasts"
    private const val TABLE_USER_SELECTED_ENTITIES = "user_selected_entities"

    @Throws(RadiosDatabaseException::class)
    fun initialize(context: Context): DaoSession {
        Timber.d("Creating database file...")
        val databasePathSuccessful = createOrUpdateDatabaseFile(context)
        if (!databasePathSuccessful) {
            throw RadiosDatabaseException("Could not create database, check error logs for details")
        }

        Timber.d("Creating DaoSession...")
        return createSession(context)
    }

    private fun createSession(context: Context): DaoSession {
        // The sidecar files SQLite keeps next to the main file in WAL mode; their presence means a
        // previous session may have left writes outside the main file.
        val walSourceDbFile = File("${getDatabaseRawPath(context)}-wal")
        val shmSourceDbFile = File("${getDatabaseRawPath(context)}-shm")
        if (walSourceDbFile.exists() || shmSourceDbFile.exists()) {
            // Opening and closing the database merges a leftover WAL into the main file
            openDatabase(getDatabaseRawPath(context)).use {
                Timber.d("Synchronizing WAL from previous session...")
            }
            Timber.d("WAL from previous session completed. Database should be consistent after this.")
        }

        val db = DatabaseOpenHelper(context, DATABASE_NAME)
            .writableDatabase
            .apply {
                enableWriteAheadLogging()
                execSQL("PRAGMA synchronous=NORMAL")
                execSQL("PRAGMA auto_vacuum=INCREMENTAL")
            }
        return DaoMaster(db).newSession()
    }

    private fun createOrUpdateDatabaseFile(context: Context): Boolean {
        var success = false
        // Two failures, either a failed copy or an exception, end the loop with false. For
        // example, an IOException followed by a failed copy takes retries from 2 to 1 to 0. A
        // successful copy uses up no retry; the loop just checks the new file again.
        var retries = 2
        while (retries > 0) {
            try {
                val dbPath = getDatabaseRawPath(context)
                val dbStatus = shouldCopyDb(dbPath)
                Timber.d("shouldCopyDb() => $dbStatus")
                logToCrashlytics("shouldCopyDb() => $dbStatus")
                // NO_ERRORS is the only status under which the file is kept as it is.
                if (dbStatus != InitErrorCode.NO_ERRORS) {
                    if (!copyBundledDatabase(context, dbPath)) {
                        Timber.w("Database not initialized successfully, retrying...")
                        logToCrashlytics("Database not initialized successfully, retrying...")
                        retries--
                        continue
                    }
                    Timber.d("Database replaced successfully")
                    logToCrashlytics("Database replaced successfully")
                    // Check the replaced database again
                    continue
                }
                success = true
                break
            } catch (ex: IOException) {
                retries--
                Timber.d(ex, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $ex")
            } catch (ex: SQLiteException) {
                retries--
                Timber.d(ex, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $ex")
            }
        }
        return success
    }

    /**
     * Reads every row of the two kept tables into a map keyed by table name. A missing file gives
     * an empty map, and a table that can't be read is simply absent from the map. Failures are
     * printed or logged, never thrown.
     */
    private fun loadMigrationCursors(dbPath: String): HashMap<String, List<ContentValues>> {
        val dbFile = File(dbPath)
        if (!dbFile.exists()) {
            return HashMap()
        }

        val backupMap = HashMap<String, List<ContentValues>>()
        try {
            val db: SQLiteDatabase = openDatabase(dbPath)
            try {
                val backupCursor = db.query(
                    TABLE_USER_SELECTED_ENTITIES,
                    arrayOf("*"), null, null, null, null, null
                )
                backupMap[TABLE_USER_SELECTED_ENTITIES] = loadDataFromCursor(backupCursor)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                val backupPodcastCursor = db.query(
                    TABLE_PODCASTS,
                    arrayOf("*"), null, null, null, null, null
                )
                backupMap[TABLE_PODCASTS] = loadDataFromCursor(backupPodcastCursor)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            db.close()
        } catch (ex: Exception) {
            Timber.e(ex, "Exception loadMigrationCursors")
        }

        return backupMap
    }

    /**
     * Every column is read with getString, so values are kept as text and a null column stays
     * null. An empty cursor goes straight to isAfterLast and gives an empty list.
     */
    private fun loadDataFromCursor(cursor: Cursor?): List<ContentValues> {
        if (cursor == null) {
            return emptyList()
        }

        val data = ArrayList<ContentValues>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val info = ContentValues()
            val columns = cursor.columnCount
            for (i in 0 until columns) {
                info.put(cursor.getColumnName(i), cursor.getString(i))
            }
            data.add(info)
            cursor.moveToNext()
        }
        return data
    }

    /**
     * Uses replace, so a saved row whose key already exists in the bundled copy overwrites that
     * row. A row that fails is skipped without stopping the rest, and a failure to open the file
     * is printed, leaving the new file without the saved rows.
     */
    private fun saveMigrationCursors(dbPath: String, updatedRecords: HashMap<String, List<ContentValues>>) {
        if (updatedRecords.isEmpty()) {
            return
        }

        try {
            val db = openDatabase(dbPath)

            for (key in updatedRecords.keys) {
                val records = updatedRecords[key]
                // The keys come from the same map, so each lookup finds its list.
                for (record in records!!) {
                    try {
                        db.replace(key, null, record)
                        Timber.d("saving table: $key")
                    } catch (e: Throwable) {
                        // ignored
                    }
                }
            }
            db.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Used for every direct access in this object: the WAL flush, the checks, and reading and
     * writing the carried-over rows.
     */
    private fun openDatabase(dbPath: String): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(
            dbPath, null,
            SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING
        )
    }

    private fun getDatabaseRawPath(context: Context): String {
        return context.getDatabasePath(DATABASE_NAME).absolutePath
    }

    /**
     * Checks run in this order: the file exists (else DB_MISSING), the schema (WRONG_SCHEMA), the
     * server timestamp (SETTINGS_ERROR). Any exception, including one from opening the file, gives
     * OTHER. The finally block closes the connection on every path, the early returns included.
     */
    private fun shouldCopyDb(dbPath: String): InitErrorCode {
        var error = InitErrorCode.NO_ERRORS
        val file = File(dbPath)
        if (!file.exists()) {
            return InitErrorCode.DB_MISSING
        }

        var db: SQLiteDatabase? = null
        try {
            db = openDatabase(dbPath)
            if (!isSchemaUpdated(db)) {
                return InitErrorCode.WRONG_SCHEMA
            }
            if (!isServerTimestampValid(db)) {
                return InitErrorCode.SETTINGS_ERROR
            }
            when {
                isTableCorrupted(db, "radio") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "radios_cities") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "radios_genres") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "country") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "city") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "state") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                isTableCorrupted(db, "settings") -> {
                    error = InitErrorCode.NO_ERRORS
                }
                !isGeolocationValid(db) -> {
                    error = InitErrorCode.NO_ERRORS
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return InitErrorCode.OTHER
        } finally {
            db?.close()
        }

        return error
    }

    /**
     * Saves the kept rows from the current file and copies the asset to a temp file beside it. It
     * then compares sizes, writes the saved rows into the temp file, and only when the sizes match
     * puts the temp file in place of the old one. A mismatch leaves the old file untouched and
     * returns false. IOExceptions from the file work propagate to createOrUpdateDatabaseFile,
     * which counts them as a retry.
     */
    private fun copyBundledDatabase(context: Context, dbPath: String): Boolean {
        val migrationData = loadMigrationCursors(dbPath)

        val sourceDbFile = File(dbPath)
        // For example, ".../databases/ituner.sqlite" gives ".../databases/temp-ituner.sqlite".
        val targetPath = File(sourceDbFile.parent, "temp-${sourceDbFile.name}").absolutePath
        val targetDbFile = File(targetPath)
        // Clears a temp file left behind by an earlier attempt before writing a fresh one.
        targetDbFile.delete()

        targetDbFile.parentFile!!.mkdirs()
        targetDbFile.createNewFile()

        val inputStream: InputStream = context.assets.open(DATABASE_NAME)
        val outputStream: OutputStream = BufferedOutputStream(
            FileOutputStream(
                targetPath
            ),
            8192
        )
        val buf = ByteArray(128 * 1024)

        var rb = inputStream.read(buf)
        while (rb >= 0) {
            outputStream.write(buf, 0, rb)
            rb = inputStream.read(buf)
        }
        outputStream.close()
        inputStream.close()

        // Measured before the kept rows are written, so the copy is compared with the asset while
        // both still hold the same bytes.
        val success = checkCopiedDatabaseSize(targetDbFile, context)
        saveMigrationCursors(targetPath, migrationData)

        if (success) {
            // The old file is removed and an empty one created in its place; the rename then moves
            // the temp file, rows included, onto that path.
            sourceDbFile.delete()?.let {
                deleteSuccessful ->
                    logCopy("Deleted old database? $deleteSuccessful")
            }
            sourceDbFile.parentFile!!.mkdirs()
                .let { createdParentPath ->
                    logCopy("Created parent dirs? $createdParentPath")
                }
            sourceDbFile.createNewFile().let { newFileSuccess ->
                logCopy("Created empty database file? $newFileSuccess")
            }
            targetDbFile.renameTo(sourceDbFile).also {
                logCopy("Renaming final database? $it")
            }
        }
        return success
    }

    /**
     * Reads both the asset and the copied file to the end and treats equal byte counts as success;
     * any error while reading counts as failure.
     */
    private fun checkCopiedDatabaseSize(targetDbFile: File, context: Context): Boolean {
        return try {
            val localFileLength = context.assets.open(DATABASE_NAME).use { input -> countBytes(input) }
            val copiedFileLength = BufferedInputStream(FileInputStream(targetDbFile), 8192).use { input -> countBytes(input) }

            return localFileLength == copiedFileLength
        } catch (e: Exception) {
            Timber.e("Error counting bytes")
            e.printStackTrace()
            false
        }

    }

    /**
     * Adds up what each read returns until it reports -1. For example, reads of 131072, 131072 and
     * 45056 bytes give 307200.
     */
    private fun countBytes(input: InputStream): Int {
        var total = 0
        val buf = ByteArray(128 * 1024)
        var rb = input.read(buf)
        while (rb != -1) {
            total += rb
            rb = input.read(buf)
        }
        return total
    }


    /**
     * Adds a breadcrumb to Crashlytics with the "DatabaseManager: " prefix, so the startup steps
     * appear with any later crash report.
     */
    private fun logToCrashlytics(message: String) {
        FirebaseCrashlytics.getInstance()
            .log("DatabaseManager: $message")
    }

    private fun logCopy(message: String) {
        Timber.v(message)
        logToCrashlytics(message)
    }

    /**
     * The file must hold every catalogue table and no newer schema than this build opens (older
     * ones are brought up to date by DatabaseOpenHelper.onUpgrade).
     */
    private fun isSchemaUpdated(db: SQLiteDatabase): Boolean {
        // For example, with SCHEMA_VERSION 5, a file at version 6 fails here and a file at version
        // 4 passes.
        if (db.version > DaoMaster.SCHEMA_VERSION) {
            return false
        }
        val tables = arrayOf("radio", "stream", "radios_cities", "radios_genres", "country", "city", "state", "settings")
        val placeholders = tables.joinToString(",") { "?" }
        // Counts how many of the eight names exist as tables. All eight must be present, so a file
        // lacking only "state" counts 7 and fails. The names are bound as parameters.
        db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name IN ($placeholders)", tables).use {
            return it.moveToFirst() && it.getInt(0) == tables.size
        }
    }

    /**
     * The catalogue carries the server time of its data; without a readable one it can't be
     * updated from the server.
     */
    private fun isServerTimestampValid(db: SQLiteDatabase): Boolean {
        db.rawQuery("SELECT \"VALUE\" FROM settings WHERE \"KEY\"=?", arrayOf(Setting.SETTING_SERVER_TIMESTAMP)).use {
            // The value is stored as text and must parse to a Long above 0. "1700000000" passes; a
            // missing row, "", "abc" or "0" fails.
            return it.moveToFirst() && (it.getString(0)?.toLongOrNull() ?: 0L) > 0L
        }
    }

    /**
     * A table that can't be read or holds no rows.
     */
    private fun isTableCorrupted(db: SQLiteDatabase, table: String): Boolean {
        return try {
            // A missing table makes the count query throw, which is reported the same way as an
            // empty one.
            DatabaseUtils.queryNumEntries(db, table) == 0L
        } catch (e: SQLiteException) {
            true
        }
    }

    /**
     * Every visible radio carries its geolocation codes.
     */
    private fun isGeolocationValid(db: SQLiteDatabase): Boolean {
        // Counts visible rows with no codes, so a single such row fails the check. A query error
        // here propagates to shouldCopyDb, which returns OTHER.
        return DatabaseUtils.queryNumEntries(db, "radio", "NOT hidden AND geolocation_codes IS NULL") == 0L
    }
}
