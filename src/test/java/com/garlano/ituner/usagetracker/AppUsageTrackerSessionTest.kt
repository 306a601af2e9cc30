/*
 * Checks that AppUsageTrackerModule counts a new session only when the app has been stopped for
 * more than two hours, and that it then stores usage events for the session that ended. Times are
 * Unix seconds relative to now. AppUsageTrackerSessionUtils.onSessionStarted compares the last
 * stop time with the current time, and the events reach the database without blocking the test.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUsageTrackerSessionTest {

    @Test
    fun newSessionAfterTwoHoursAwayStoresThePreviousOne() {
        val app = MyApplication.getInstance()
        val tracker = app.appUsageTrackerModule
        val now = System.currentTimeMillis() / 1000
        tracker.sessionStarted(now - 20_000)
        tracker.sessionStarted(now - 10_000)

        // The gap is 3,600 s, under two hours, so this start continues session 2.
        tracker.sessionStopped(now - 3_600)
        AppUsageTrackerSessionUtils.onSessionStarted(tracker)
        assertEquals(2, tracker.sessionsCount)

        // The gap is 7,300 s, more than 7,200, so a third session begins.
        tracker.sessionStopped(now - 7_300)
        AppUsageTrackerSessionUtils.onSessionStarted(tracker)
        val events = app.daoSession.gdaoAppUsageEventDao
        // The events are written off the test thread, so the test polls for up to 60 s until both
        // rows appear.
        val deadline = System.currentTimeMillis() + 60_000
        while (events.count() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals(3, tracker.sessionsCount)
        // The start and end events both belong to the ended session, "2".
        assertEquals(listOf("2", "2"), events.loadAll().map { it.session_id })
    }
}
