/*
 * Checks the Utils helpers that build share and song-purchase intents and format durations given
 * in seconds.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.content.Intent
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun shareAndBuySongOpenTheirIntents() {
        // The share text includes the store link that AppSettingsManager holds, so it must be
        // initialized first.
        AppSettingsManager.init("codename", "https://store.example/app", AppUnlockRepositoryImpl(app), AppUsageTrackerModule(app))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        Utils.share(activity, "Radio Serbia", "Radio Five")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("I'm listening to Radio Five on Radio Serbia: https://store.example/app", share.getStringExtra(Intent.EXTRA_TEXT))

        Utils.buySong(activity, null, "Song & Dance", "Artist")
        // The title and artist are joined by a space and URL-encoded, so spaces become %20 and &
        // becomes %26.
        assertEquals("https://music.apple.com/search?term=Song%20%26%20Dance%20Artist", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun timeStringsSwitchFormatAtOneHour() {
        // 125 s is 2 min 5 s, and the minutes string drops the seconds, giving "2m"; 3725 s is 1 h
        // 2 min 5 s, giving "1h 02m" with minutes padded to two digits.
        assertEquals("2m", Utils.makeDurationMinutesString(125))
        assertEquals("1h 02m", Utils.makeDurationMinutesString(3725))
        // The clock format adds an hour field only from one hour up: 2:05, then 1:02:05.
        assertEquals("2:05", Utils.makeTimeString(125))
        assertEquals("1:02:05", Utils.makeTimeString(3725))
    }
}
