/*
 * Robolectric check that the unavailable-station warning is played through to the end and then
 * calls its completion callback, with a shadowed media player.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnavailableSoundImplTest {

    @Test
    fun warningPlaysTheBundledSoundToItsEnd() {
        // Every media source reports a 600 ms duration and no preparation delay, so idling the
        // main looper for one second covers the whole playback.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        var completed = false
        val sound = UnavailableSoundImpl(RuntimeEnvironment.getApplication())
        sound.playWarning { completed = true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(completed)
        sound.release()
    }
}
