/*
 * Records the start and the end of an app session through the session's GDAOAppUsageEventDao. Both
 * public methods pass a fixed event name to createEvent, which inserts one row holding the session
 * id, that name and the date as UTC text.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;

/**
 * App usage statistics: the start and the end of each app session, sent with the statistics sync.
 * A session's start or end is stored once; storing it again throws SQLiteConstraintException.
 */
public class AppUsageEvent {
    /**
     * These strings are written into each row as the event name, so changing them changes what
     * stored and synced rows contain.
     */
    static final String EVENT_SESSION_STARTUP = "session_startup";
    static final String EVENT_SESSION_END = "session_end";

    private AppUsageEvent() {
    }

    public static void createSessionStartupEvent(DaoSession session, String sessionId, Date date) {
        createEvent(session, sessionId, EVENT_SESSION_STARTUP, date);
    }

    public static void createSessionEndEvent(DaoSession session, String sessionId, Date date) {
        createEvent(session, sessionId, EVENT_SESSION_END, date);
    }

    private static void createEvent(DaoSession session, String sessionId, String event, Date date) {
        // The date goes through toServerDateString, so a Date taken in any time zone is stored as
        // UTC text, e.g. 16:00 local time at UTC+2 is stored with hour 14.
        session.getGDAOAppUsageEventDao().insert(
                new GDAOAppUsageEvent(null, sessionId, event, DateTimeHelpers.toServerDateString(date)));
    }
}
