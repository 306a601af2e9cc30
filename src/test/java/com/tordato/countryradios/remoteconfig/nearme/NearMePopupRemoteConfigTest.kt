/*
 * Checks that NearMePopupRemoteConfig asks for location permission at the configured session and
 * location (session 2, location 2), but not at session 1 or at location 3. It reads the session
 * count from a real AppUsageTrackerModule.
 */
package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NearMePopupRemoteConfigTest {

    @Test
    fun popupWaitsForTheConfiguredSessionAtItsLocation() {
        val tracker = AppUsageTrackerModule(RuntimeEnvironment.getApplication())
        val config = NearMePopupRemoteConfig(popupLocation = 2, showAtSession = 2)
        tracker.sessionStarted(1000L)
        assertFalse(config.shouldRequestLocationPermission(2, tracker))

        // The first value, 300, survives the next sessionStarted as totalPlayTime, while
        // sessionPlayTime is reset to 0, as the assertions below show.
        tracker.setPlayTimes(300L, 120L)
        tracker.sessionStarted(9000L)
        assertEquals(2, tracker.sessionsCount)
        assertEquals(0L, tracker.sessionPlayTime)
        assertEquals(300L, tracker.totalPlayTime)
        assertTrue(config.shouldRequestLocationPermission(2, tracker))
        assertFalse(config.shouldRequestLocationPermission(3, tracker))
    }
}
