/*
 * Manages the local SQLite database "ah_db" at schema version 5 through one lazily created shared
 * instance. Table creation and upgrade from the open callbacks, and each read and write, run while
 * holding the static dbLock. Each read or write opens the database, runs a query to see whether
 * matching rows exist, then inserts, updates, deletes or maps rows, and closes the cursor and the
 * database before leaving. A DbQuery supplies the table, columns, selection, arguments, order and
 * limit, and a CursorMapper turns a row into an object. SQLite errors are logged and turned into
 * ERROR, -1, null or an empty list rather than thrown.
 */
package p.haeg.adcore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdDatabase extends SQLiteOpenHelper {

    /**
     * Set by getInstance and then reused for every later call.
     */
    public static AdDatabase instance;
    public static final Object dbLock = new Object();

    public AdDatabase(Context context) {
        // 5 is the schema version compared in onUpgrade.
        this(context, "ah_db", null, 5);
    }

    public AdDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored; every instance opens "ah_db" at
        // version 5 without a cursor factory.
        super(context, "ah_db", null, 5);
        Logger2.log("Local DataBase constructor", true);
    }

    public static AdDatabase getInstance(Context context) {
        // Only the first call's context is used; later calls return the stored instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (dbLock) {
                instance = new AdDatabase(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.log("Creating new tables", true);
        synchronized (dbLock) {
            createTables(db);
        }
    }

    public final void createTables(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        List<String> connectedTablesJson = DatabaseSchema.getCreateStatements();
        // All create statements commit together once setTransactionSuccessful has marked the
        // transaction before endTransaction.
        db.beginTransaction();
        for (String tableQuery :
                connectedTablesJson) {
            Logger2.log("Create - '" + tableQuery + "'", true);
            db.execSQL(tableQuery);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any stored version below 5 drops and recreates every table, so all earlier rows are
        // lost; at version 5 nothing changes.
        if (oldVersion < 5) {
            synchronized (dbLock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    public final void dropTables(SQLiteDatabase db) {
        // Table names come from DatabaseSchema and are concatenated straight into the SQL.
        List<String> tables = DatabaseSchema.getTableNames();
        for (String tableName : tables) {
            Logger2.log("Drop data from table - " + tableName, true);
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Inserts when no row matches the selection and otherwise updates every matching row with the
     * same values; INSERTED needs a row id other than -1, while UPDATED is returned whatever count
     * update reports.
     */
    public InsertResult upsert(@NonNull DbQuery dbQuery) {
        // The null check returns ERROR even though the parameter is annotated non-null.
        if (dbQuery == null) {
            return InsertResult.ERROR;
        }
        InsertResult result = InsertResult.ERROR;
        try {
            synchronized (dbLock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor query = db.query(dbQuery.getTableName(), dbQuery.getColumns(), dbQuery.getSelection(), dbQuery.getSelectionArgs(), null, null, null);
                if (query == null || query.getCount() < 1) {
                    if (db.insert(dbQuery.getTableName(), null, dbQuery.getContentValues()) != -1) {
                        result = InsertResult.INSERTED;
                    }
                } else {
                    db.update(dbQuery.getTableName(), dbQuery.getContentValues(), dbQuery.getSelection(), dbQuery.getSelectionArgs());
                    result = InsertResult.UPDATED;
                }
                if (query != null)
                    query.close();
                // The database is closed after each operation, so the next call opens a connection
                // again.
                db.close();
            }
        } catch (SQLiteException e) {
            Logger2.logError("Error while create - In Table: " + dbQuery.getTableName() + ", with Query: " + dbQuery.getSelection()
                    + "\n" + e.getMessage(), true);
            Logger2.logException(e);
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or -1 when nothing matches, the query is null, or SQLite
     * fails.
     */
    public long update(DbQuery dbQuery) {
        if (dbQuery == null) {
            return -1;
        }
        long updatedResult = -1;
        try {
            synchronized (dbLock) {
                SQLiteDatabase db = getWritableDatabase();
                // The existence check honours order and limit but the update below does not: with
                // limit 1 and three matching rows the check sees one row, all three are updated
                // and 3 is returned.
                Cursor query = db.query(dbQuery.getTableName(), dbQuery.getColumns(), dbQuery.getSelection(), dbQuery.getSelectionArgs(), null, null, dbQuery.getOrderBy(), dbQuery.getLimit());
                if (query != null && query.getCount() > 0) {
                    updatedResult = db.update(dbQuery.getTableName(), dbQuery.getContentValues(), dbQuery.getSelection(), dbQuery.getSelectionArgs());
                }
                if (query != null)
                    query.close();
                db.close();
            }

        } catch (SQLiteException e) {
            Logger2.logError("Error while Update - In Table: " + dbQuery.getTableName() + ", with Query: " + dbQuery.getSelection()
                    + "\n" + e.getMessage(), true);
            Logger2.logException(e);
        }
        return updatedResult;
    }

    @Nullable
    public <E, T extends CursorMapper<E>> E readOne(DbQuery dbQuery, T mapper) {
        if (dbQuery == null) {
            return null;
        }
        E result = null;
        try {
            synchronized (dbLock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor query = null;
                query = db.query(dbQuery.getTableName(), dbQuery.getColumns(), dbQuery.getSelection(), dbQuery.getSelectionArgs(), null, null, dbQuery.getOrderBy());
                if (query == null) {
                    db.close();
                    return null;
                }
                if (query.getCount() < 1) {
                    query.close();
                    db.close();
                    return null;
                }
                query.moveToFirst();
                result = mapper.map(query);
                query.close();
                db.close();
            }

        } catch (SQLiteException e) {
            Logger2.logError("Error while Read - In Table: " + dbQuery.getTableName() + ", with Query: "
                    + dbQuery.getSelection() + ", Error: ", true);
            Logger2.logException(e);
            return null;
        }
        return result;
    }

    /**
     * Deletes only after the query finds at least one matching row; no count or status is
     * returned.
     */
    public void delete(DbQuery dbQuery) {
        if (dbQuery == null) {
            return;
        }
        try {
            synchronized (dbLock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor query = db.query(dbQuery.getTableName(), dbQuery.getColumns(), dbQuery.getSelection(), dbQuery.getSelectionArgs(), null, null, null);
                if (query != null && query.getCount() > 0) {
                    db.delete(dbQuery.getTableName(), dbQuery.getSelection(), dbQuery.getSelectionArgs());
                }
                if (query != null)
                    query.close();
                db.close();
            }

        } catch (SQLiteException e) {
            Logger2.logError("Error while Delete - In Table: " + dbQuery.getTableName() + ", with Query: "
                    + dbQuery.getSelection() + "\n" + e.getMessage(), true);
            Logger2.logException(e);
        }

    }

    /**
     * Here getSelection is run as a complete raw SQL statement, so table name and columns serve
     * only in the error log.
     */
    public <E, T extends CursorMapper<E>> @NonNull List<E> readList(DbQuery dbQuery, T mapper) {
        List<E> results = new ArrayList<>();
        if (dbQuery == null) {
            return results;
        }
        try {
            synchronized (dbLock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor query = null;
                query = db.rawQuery(dbQuery.getSelection(), dbQuery.getSelectionArgs());
                if (query == null) {
                    db.close();
                    return results;
                }
                if (query.getCount() < 1) {
                    query.close();
                    db.close();
                    return results;
                }
                query.moveToFirst();
                // Each row is mapped in cursor order and null results are skipped; rows mapped
                // before an SQLiteException stay in the returned list.
                while (!query.isAfterLast()) {
                    E element = mapper.map(query);
                    if (element != null) {
                        results.add(element);
                    }
                    query.moveToNext();
                }
                query.close();
                db.close();
            }
        } catch (SQLiteException e) {
            Logger2.logError("Error while Get RAW List - In Table: " + dbQuery.getTableName() + ", with Query: "
                    + dbQuery.getSelection() + "\n" + e.getMessage(), true);
            Logger2.logException(e);
        }
        return results;
    }
}
