/*
 * Holds the names and CREATE statements of two SQLite tables: one row per abnormal ad, and one
 * aggregate row per group with its ad count and its last and previous sighting times.
 */
package p.haeg.adcore;

import java.util.Arrays;
import java.util.List;

/** The tables of the SDK's database: the abnormal ads seen, and their count per creative. */
public final class DatabaseSchema {
    public static final String ABNORMAL_TABLE = "abnormal_table";
    public static final String ABNORMAL_AGG_TABLE = "abnormal_agg_table";

    private DatabaseSchema() {
    }

    /**
     * IF NOT EXISTS lets these statements run on every open without failing on existing tables.
     * Because iuuid and guuid are UNIQUE, inserting a second row with the same value fails unless
     * a conflict rule is given.
     */
    public static List<String> getCreateStatements() {
        return Arrays.asList(
                "CREATE TABLE IF NOT EXISTS " + ABNORMAL_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT UNIQUE, cid TEXT, uid TEXT,"
                        + " adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT, clicked INTEGER, closed INTEGER,"
                        + " killed INTEGER, blocked INTEGER, blocked_triggers TEXT, clicks INTEGER, duration INTEGER,"
                        + " dt INTEGER, et INTEGER, rt INTEGER, bt INTEGER)",
                "CREATE TABLE IF NOT EXISTS " + ABNORMAL_AGG_TABLE + " (cid TEXT, uid TEXT, adt INTEGER, adf INTEGER,"
                        + " adfc INTEGER, _id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT UNIQUE, ads INTEGER, last_seen INTEGER, prev_seen INTEGER)");
    }

    /**
     * Lists both tables in the same order as their create statements.
     */
    public static List<String> getTableNames() {
        return Arrays.asList(ABNORMAL_TABLE, ABNORMAL_AGG_TABLE);
    }
}
