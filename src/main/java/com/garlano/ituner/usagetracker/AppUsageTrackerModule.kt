/*
 * Keeps usage counters in a private SharedPreferences file: the number of sessions, the current
 * session's start, the last exit, and two play-time totals. Each getter reads the file again and
 * returns 0 for a key never written. Writes go through apply, so the new values are visible in
 * memory at once and reach disk later.
 */
package com.garlano.ituner.usagetracker

import android.content.Context

/**
 * Session count, session times and play times, kept in the app's preferences. Times are in
 * seconds.
 */
class AppUsageTrackerModule(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    val sessionsCount: Int
        get() = preferences.getInt(KEY_SESSIONS_COUNT, 0)

    val sessionStartedTimestamp: Long
        get() = preferences.getLong(KEY_SESSION_STARTED, 0L)

    val lastExitedAppTimestamp: Long
        get() = preferences.getLong(KEY_LAST_EXITED, 0L)

    val totalPlayTime: Long
        get() = preferences.getLong(KEY_TOTAL_PLAY_TIME, 0L)

    val sessionPlayTime: Long
        get() = preferences.getLong(KEY_SESSION_PLAY_TIME, 0L)

    /**
     * Both totals are replaced, not added to, so the caller must pass the full sums.
     */
    fun setPlayTimes(total: Long, session: Long) = preferences.edit()
        .putLong(KEY_TOTAL_PLAY_TIME, total)
        .putLong(KEY_SESSION_PLAY_TIME, session)
        .apply()

    /**
     * A new session: the count goes up and the session's play time starts from zero.
     */
    fun sessionStarted(timestamp: Long) = preferences.edit()
        .putInt(KEY_SESSIONS_COUNT, sessionsCount + 1)
        .putLong(KEY_SESSION_STARTED, timestamp)
        .putLong(KEY_SESSION_PLAY_TIME, 0L)
        .apply()

    /**
     * Only the exit time is stored. The session's start and play time stay as they are until the
     * next sessionStarted.
     */
    fun sessionStopped(timestamp: Long) = preferences.edit()
        .putLong(KEY_LAST_EXITED, timestamp)
        .apply()

    private companion object {
        const val PREFERENCES_NAME = "app_usage_tracker"
        const val KEY_SESSIONS_COUNT = "sessions_count"
        const val KEY_SESSION_STARTED = "session_started_timestamp"
        const val KEY_LAST_EXITED = "last_exited_app_timestamp"
        const val KEY_TOTAL_PLAY_TIME = "total_play_time"
        const val KEY_SESSION_PLAY_TIME = "session_play_time"
    }
}
