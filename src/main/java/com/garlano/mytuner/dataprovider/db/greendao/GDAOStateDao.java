/*
 * Maps rows of the "state" table (ID, NAME, COUNTRY) to GDAOState entities for greenDAO. It binds
 * entity fields into insert and update statements by column position and reads them back from a
 * cursor at a given offset. The deep-loading methods build one SELECT that left-joins country, so
 * each cursor row holds the state's three columns followed by all country columns. loadCurrentDeep
 * splits that row at getAllColumns().length and attaches the country object. getSelectDeep caches
 * the join prefix, callers append a WHERE clause to it, and loaded entities get the session
 * attached.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "state"
 */
public class GDAOStateDao extends AbstractDao<GDAOState, Long>
{
    public static final String TABLENAME = "state";
    /**
     * Cached deep-join SELECT prefix, built on the first getSelectDeep call and null until then.
     */
    private String selectDeep;
    /**
     * Used to reach the country DAO for the join and to attach to entities; it stays null with the
     * one-argument constructor, so deep queries need the two-argument one.
     */
    private DaoSession daoSession;

    public GDAOStateDao(DaoConfig config)
    {
        super(config);
    }

    public GDAOStateDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists)
    {
        // Column order ID, NAME, COUNTRY matches property ordinals 0..2 and bind indexes 1..3 in
        // bindValues; with ifNotExists the call does nothing when the table is already there.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"state\" (\"ID\" INTEGER PRIMARY KEY ,\"NAME\" TEXT,\"COUNTRY\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists)
    {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"state\"");
    }

    public String getSelectDeep()
    {
        // Not synchronized; concurrent first calls may each build the string, but every build
        // yields the same text.
        if (selectDeep == null)
        {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Country columns come directly after the state's own columns, which is the offset
            // loadCurrentDeep depends on.
            SqlUtils.appendColumns(builder, "T0", daoSession.getGDAOCountryDao().getAllColumns());
            builder.append(" FROM state T");
            // LEFT JOIN keeps states with no matching country; their T0 columns are then NULL.
            builder.append(" LEFT JOIN country T0 ON T.\"COUNTRY\"=T0.\"ID\"");
            // Trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return this.selectDeep;
    }

    public List<GDAOState> loadAllDeepFromCursor(Cursor cursor)
    {
        int count = cursor.getCount();
        ArrayList<GDAOState> list = new ArrayList<>(count);
        // An empty cursor skips everything and returns an empty list.
        if (cursor.moveToFirst())
        {
            if (identityScope != null)
            {
                // Holding the identity-scope lock for the whole loop is why loadCurrentDeep is
                // called with lock=false; reserveRoom pre-sizes the scope for count entries.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try
            {
                boolean moveToNext;
                do
                {
                    list.add(loadCurrentDeep(cursor, false));
                    moveToNext = cursor.moveToNext();
                }
                while (moveToNext);
            }
            catch (Throwable throwable)
            {
                // Unlock before rethrowing so a failed row does not leave the scope locked; the
                // normal path unlocks after the loop.
                if (identityScope != null)
                {
                    identityScope.unlock();
                }
                throw throwable;
            }
            if (identityScope != null) identityScope.unlock();
        }
        return list;
    }

    public GDAOState loadCurrentDeep(Cursor cursor, boolean lock)
    {
        GDAOState state = loadCurrent(cursor, 0, lock);
        // The state block has 3 columns, so the country block starts at cursor index 3.
        int offset = getAllColumns().length;
        state.setCountryObject(loadCurrentOther(daoSession.getGDAOCountryDao(), cursor, offset));
        return state;
    }

    public GDAOState loadDeep(Long id)
    {
        // Lookup by key requires a single-column primary key, here ID.
        assertSinglePk();
        if (id == null) return null;
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the T.ID = ? condition, filled from keyArgs.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        String[] keyArgs = new String[1];
        keyArgs[0] = id.toString();
        Cursor cursor = db.rawQuery(sql, keyArgs);
        try
        {
            boolean available = cursor.moveToFirst();
            // No matching row returns null.
            if (!available) return null;
            // More than one row for one primary key is an error, and the message reports the row
            // count.
            if (!cursor.isLast())
            {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock=true because, unlike list loading, no scope lock is held here.
            return loadCurrentDeep(cursor, true);
        }
        finally
        {
            // The cursor is closed on every path, including the exception above.
            cursor.close();
        }
    }

    public List<GDAOState> loadDeepAllAndCloseCursor(Cursor cursor)
    {
        try
        {
            List<GDAOState> list = loadAllDeepFromCursor(cursor);
            return list;
        }
        finally
        {
            cursor.close();
        }
    }

    public List<GDAOState> queryDeep(String where, String... selectionArgs)
    {
        String sql = getSelectDeep();
        // where is appended verbatim after the trailing space, so it must start with a clause
        // keyword and qualify columns with T or T0, e.g. queryDeep("WHERE T.\"COUNTRY\"=?", "5").
        sql = sql + where;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @Override
    public final void attachEntity(GDAOState state)
    {
        super.attachEntity(state);
        // Gives the entity the session so its own session-dependent calls work.
        state.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(GDAOState gDAOState)
    {
        if (gDAOState != null) return gDAOState.getId();
        return null;
    }

    @Override
    public boolean hasKey(GDAOState gDAOState)
    {
        // A null id means the entity has not been inserted yet.
        return gDAOState.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable()
    {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // ID is the first column of the entity's block, hence offset+0.
        int i = offset + 0;
        Long key;
        if (cursor.isNull(i))
            key = null;
        else
            key = Long.valueOf(cursor.getLong(i));
        return key;
    }

    @Override
    public final Long updateKeyAfterInsert(GDAOState gDAOState, long id)
    {
        // Stores the rowid SQLite assigned on insert back into the entity and returns it as the
        // key.
        gDAOState.setId(Long.valueOf(id));
        return Long.valueOf(id);
    }

    @Override
    public final void bindValues(DatabaseStatement statement, GDAOState state)
    {
        // Clearing first makes a null field stay unbound (SQL NULL) instead of keeping a value
        // bound for a previous entity on the same statement.
        statement.clearBindings();
        Long id = state.getId();
        // Leaving a null id unbound lets the INTEGER PRIMARY KEY column receive a new rowid on
        // insert.
        if (id != null) statement.bindLong(1, id.longValue());
        String name = state.getName();
        if (name != null) statement.bindString(2, name);
        Long country = state.getCountry();
        if (country != null) statement.bindLong(3, country.longValue());
    }

    @Override
    public GDAOState readEntity(Cursor cursor, int offset)
    {
        Long id;
        String name;
        int i = offset + 0;
        if (cursor.isNull(i))
            id = null;
        else
            id = Long.valueOf(cursor.getLong(i));
        int j = offset + 1;
        if (cursor.isNull(j))
            name = null;
        else
            name = cursor.getString(j);
        int k = offset + 2;
        Long country;
        if (cursor.isNull(k))
            country = null;
        else
            country = Long.valueOf(cursor.getLong(k));
        // The offset lets the same code read a state from the start of a plain row or from inside
        // a joined row.
        GDAOState state = new GDAOState(id, name, country);
        return state;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOState state, int offset)
    {
        Long id;
        String name;
        int i = offset + 0;
        if (cursor.isNull(i))
            id = null;
        else
            id = Long.valueOf(cursor.getLong(i));
        // Every field is overwritten, set to null where the column is NULL, so an existing
        // instance fully takes the row's values.
        state.setId(id);
        int j = offset + 1;
        if (cursor.isNull(j))
            name = null;
        else
            name = cursor.getString(j);
        state.setName(name);
        int k = offset + 2;
        Long country;
        if (cursor.isNull(k))
            country = null;
        else
            country = Long.valueOf(cursor.getLong(k));
        state.setCountry(country);
    }

    @Override
    public final void bindValues(SQLiteStatement statement, GDAOState state)
    {
        // Same binding as the DatabaseStatement variant, for the Android SQLiteStatement type.
        statement.clearBindings();
        Long id = state.getId();
        if (id != null) statement.bindLong(1, id.longValue());
        String name = state.getName();
        if (name != null) statement.bindString(2, name);
        Long country = state.getCountry();
        if (country != null) statement.bindLong(3, country.longValue());
    }

    public static class Properties
    {
        /**
         * The ordinal is the column position in the table; only Id is marked as primary key.
         */
        public static final Property Country = new Property(2, Long.class, "country", false, "COUNTRY");
        public static final Property Id = new Property(0, Long.class, "id", true, "ID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");

        public Properties()
        {
        }
    }
}
