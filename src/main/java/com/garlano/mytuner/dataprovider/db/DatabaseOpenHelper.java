/*
 * Opens the greenDAO-managed SQLite database under a given name, creating every generated table on
 * first use and adding missing columns when upgrading an older schema.
 */
package com.garlano.mytuner.dataprovider.db;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {
    public DatabaseOpenHelper(Context context, String name) {
        super(context, name, null);
    }

    @Override
    public void onCreate(Database db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (oldVersion < 1040000) {
            String sql = "ALTER TABLE \"stream\" ADD COLUMN 'params_json' TEXT NOT NULL DEFAULT '';";
            db.execSQL(sql);
        } if (oldVersion < 1047000) {
            String sql = "ALTER TABLE \"radio\" ADD COLUMN 'regional_slug' TEXT NOT NULL DEFAULT '';";
            db.execSQL(sql);
        }
    }
}
