/*
 * Drives the data-collection warning dialog through MainActivity, with POPUP_CONSENT_WARNING set
 * as a Firebase Remote Config default. Version 2 shows the dialog at launch and not again once
 * accepted. Version 4 waits until a tapped station's session reports playing, then shows the
 * alternate continue button. A missing value, a non-numeric value or an unknown number such as 7
 * hides the warning, and 3 maps to MainActivityShort. The dialog is found by its fragment tag
 * after draining the main looper, and the defaults are cleared after each test so values do not
 * leak into the next one.
 */
package com.tordato.countryradios.screens.datacollection

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.StartTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class DataCollectionWarningTest {

    /**
     * Replaces all defaults with the given pairs; called with none it removes the key, which clear
     * relies on.
     */
    private fun remote(vararg values: Pair<String, Any>) =
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))

    /**
     * Drains the main looper first so that any fragment transaction still queued is committed
     * before the lookup; null means no dialog is showing.
     */
    private fun shownDialog(activity: AppCompatActivity): DialogFragment? {
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG") as DialogFragment?
    }

    @After
    fun clear() {
        remote()
    }

    @Test
    fun warningIsShownOnceForTheRemoteVersion() {
        remote("POPUP_CONSENT_WARNING" to 2)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val dialog = shownDialog(activity)!!
        val view = dialog.requireView()
        assertEquals(activity.getString(R.string.TRANS_POPUP_PRIVACY_TITLE, activity.getString(R.string.app_name)),
            view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_close).visibility)
        // Accepting dismisses the dialog. The second activity below shows that the accepted
        // version is remembered across launches.
        view.findViewById<View>(R.id.btn_continue).performClick()
        assertNull(shownDialog(activity))

        assertNull(shownDialog(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
    }

    @Test
    fun afterPlayVersionShowsOnceTheTappedStationPlays() {
        remote("POPUP_CONSENT_WARNING" to 4)
        // media is the MediaService2 whose private session field is set below.
        val media = StartTest.bindPlayer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.play(Radio.get(MyApplication.getInstance().daoSession, 1)!!)
        // Polls for up to 60 seconds, draining the main looper every 20 ms, until a player state
        // arrives. No dialog may appear before playback is reported.
        val end = System.currentTimeMillis() + 60_000
        while (activity.playerState.value == null && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertNull(shownDialog(activity))

        // Robolectric's session controllers drop transport calls: the player's session says it plays.
        (MediaService2::class.java.getDeclaredField("session").apply { isAccessible = true }.get(media) as MediaSessionCompat)
            .setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
        val view = shownDialog(activity)!!.requireView()
        // Version 4 swaps the continue buttons: btn_continue_alt is shown and btn_continue is
        // gone.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_continue_alt).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_continue).visibility)
        // Showing the dialog is expected to record that it was displayed.
        assertTrue(DataCollectionWarningRemote.wasDialogDisplayed(activity.application))
    }

    @Test
    fun missingOrInvalidRemoteValueHidesTheWarning() {
        // With no default set the key is absent, which reads as DialogVersion.None.
        assertEquals(DataCollectionWarningRemote.DialogVersion.None, DataCollectionWarningRemote.getRemoteDialogVersion())
        remote("POPUP_CONSENT_WARNING" to "three")
        assertFalse(DataCollectionWarningRemote.shouldDisplayDialog())
        remote("POPUP_CONSENT_WARNING" to 7)
        assertFalse(DataCollectionWarningRemote.shouldDisplayDialog())
        remote("POPUP_CONSENT_WARNING" to 3)
        assertEquals(DataCollectionWarningRemote.DialogVersion.MainActivityShort, DataCollectionWarningRemote.getRemoteDialogVersion())
    }
}
