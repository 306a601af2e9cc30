/*
 * Accumulates listening time in seconds. startTracking stamps a start and stopAndSync stamps a
 * stop. stopAndSync then adds the gap to both the total and the session play time in the tracker,
 * clears both stamps, and reports an analytics event when the total first reaches five or ten
 * hours.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.utils.Utils

class UpdatePlayTimeUseCaseImpl(
    private val appUsageTrackerModule: AppUsageTrackerModule,
    private val analyticsManager: AnalyticsManager2
) : UpdatePlayTimeUseCase {

    private var startedTimestamp: Long = 0L
    private var stoppedTimestamp: Long = 0L

    private fun sync() {
        // Counts nothing unless both stamps are set and the stop is later. A stop without a fresh
        // start finds the start at zero.
        if (startedTimestamp != 0L && stoppedTimestamp != 0L && startedTimestamp < stoppedTimestamp) {
            val elapsedTimeInSeconds = stoppedTimestamp - startedTimestamp
            val totalPlayTimeOld: Long = appUsageTrackerModule.totalPlayTime
            val totalPlayTimeNew = totalPlayTimeOld + elapsedTimeInSeconds
            val sessionPlayTimeNew: Long = appUsageTrackerModule.sessionPlayTime + elapsedTimeInSeconds
            appUsageTrackerModule.setPlayTimes(totalPlayTimeNew, sessionPlayTimeNew)
            reset()
            verifyAnalyticsGoals(totalPlayTimeOld, totalPlayTimeNew)
        }
    }

    private fun verifyAnalyticsGoals(
        totalPlayTimeOld: Long,
        totalPlayTimeNew: Long
    ) {
        // Only the first matching branch runs: going from 17,000 to 37,000 seconds crosses both
        // 18,000 and 36,000 but reports just the five-hour event.
        when {
            totalPlayTimeOld < FIVE_HOURS_IN_SECONDS && totalPlayTimeNew >= FIVE_HOURS_IN_SECONDS ->
                analyticsManager.listenedOver5Hours()
            totalPlayTimeOld < TEN_HOURS_IN_SECONDS && totalPlayTimeNew >= TEN_HOURS_IN_SECONDS ->
                analyticsManager.listenedOver10Hours()
        }
    }

    override fun reset() {
        startedTimestamp = 0L
        stoppedTimestamp = 0L
    }

    override fun startTracking() {
        startedTimestamp = Utils.currentTimeInSeconds
    }

    override fun stopAndSync() {
        stoppedTimestamp = Utils.currentTimeInSeconds
        sync()
    }

    companion object {
        const val FIVE_HOURS_IN_SECONDS = 5 * 60 * 60
        const val TEN_HOURS_IN_SECONDS = 10 * 60 * 60
    }
}
