/*
 * Stores and reads string key-value settings in the settings table, with a typed long reader built
 * on the string getter. The key constants name the entries that callers read and write. setSetting
 * writes through insertOrReplace, so a row that conflicts on insert is replaced instead of
 * failing. Readers query by key and fall back to a default when no row exists.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettings;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class Setting {

    public static final String SETTING_SERVER_TIMESTAMP = "setting_key.server_timestamp";
    public static final String SETTING_DATABASE_VERSION = "setting_key.database_version";
    public static final String SETTING_NETWORK_REQUESTS_LAST_REQUESTED = "setting_key.network_requests.last_requested";
    public static final String SETTING_NETWORK_REQUESTS_LAST_RECEIVED = "setting_key.network_requests.last_received";
    public static final String SETTING_NETWORK_REQUESTS_UPDATE_INTERVAL = "setting_key.network_requests.updated_data.time_interval";
    public static final String SETTING_CURRENT_LOCALE = "setting_key.current_locale";

    public static void setSetting(final DaoSession session, String key, String value) {
        GDAOSettings setting = new GDAOSettings();
        setting.setKey(key);
        setting.setValue(value);
        session.getGDAOSettingsDao().insertOrReplace(setting);
    }

    public static String getStringSetting(final DaoSession session, String key) {
        return getStringSetting(session, key, null);
    }

    /**
     * A null session or key throws at once. unique() expects at most one row per key, and a stored
     * null value comes back as null rather than the default.
     */
    public static String getStringSetting(final DaoSession session, String key, String defaultValue) {
        if (session == null) {
            throw new NullPointerException("The session should not be null!");
        } else if (key == null) {
            throw new NullPointerException("The key string should not be null!");
        }

        QueryBuilder<GDAOSettings> builder = session.getGDAOSettingsDao().queryBuilder();
        builder.where(GDAOSettingsDao.Properties.Key.eq(key));
        GDAOSettings settings = builder.unique();

        return settings != null ? settings.getValue() : defaultValue;
    }

    /**
     * Missing and non-numeric values both yield defaultValue: "3600" gives 3600, and "abc" gives
     * the default.
     */
    public static Long getLongSetting(final DaoSession session, String key, Long defaultValue) {
        String setting = getStringSetting(session, key);
        if (setting == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(setting);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
