/*
 * Tracks app-usage sessions in seconds. A start call opens a new session only when more than 7200
 * seconds have passed since the last recorded exit. Once the session count exceeds one, it then
 * saves the previous session's start and end as database events. Stop calls store the exit time
 * that later start calls compare against.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.Date

object AppUsageTrackerSessionUtils {

    suspend fun saveLastSession(sessionId: Int, startedLastSessionAt: Long, lastLeftAppAt: Long) {
        coroutineScope {

            try {
                val daoSession = MyApplication.getInstance().daoSession
                // Times arrive in seconds and are multiplied by 1000 for Date, e.g. 1700000000
                // becomes 1700000000000 ms. If the start event fails, the end event is not
                // written, and both exception types are silently dropped.
                AppUsageEvent.createSessionStartupEvent(daoSession, sessionId.toString(), Date(startedLastSessionAt * 1000))
                AppUsageEvent.createSessionEndEvent(daoSession, sessionId.toString(), Date(lastLeftAppAt * 1000))

            } catch (sqlException: SQLiteConstraintException) {

            } catch (e: SQLiteDatabaseCorruptException) {
            }

        }
    }

    fun onSessionStarted(trackerModule: AppUsageTrackerModule) {
        val lastConnectionAge = trackerModule.lastExitedAppTimestamp
        val currentTime = Utils.currentTimeInSeconds

        // If the app was last left more than two hours ago, mark a new session as started
        if (currentTime - lastConnectionAge > 7200L) {
            GlobalScope.launch(Dispatchers.IO) {
                // These three values are read before sessionStarted gets the new time, so they are
                // the ones stored before this start.
                val sessionId = trackerModule.sessionsCount
                val startedLastSessionAt = trackerModule.sessionStartedTimestamp
                val lastLeftAppAt = trackerModule.lastExitedAppTimestamp

                trackerModule.sessionStarted(currentTime)

                if (sessionId > 1) {
                    saveLastSession(sessionId, startedLastSessionAt, lastLeftAppAt)
                }
            }
        }
    }

    fun onSessionStopped(trackerModule: AppUsageTrackerModule) {
        val lastLeftAppAt = Utils.currentTimeInSeconds
        GlobalScope.launch(Dispatchers.IO) {
            trackerModule.sessionStopped(lastLeftAppAt)
        }
    }
}
