/*
 * Follows three successive splash starts in one process to check when ads are initialised and when
 * the app-open ad is shown. setUp points the API at a fresh server, marks the user as inside the
 * EEA so a consent form is required, and fills the app-open unit. tcString builds the consent
 * answer. The session count kept by the app's usage tracker is the shared state that moves the
 * test from one phase to the next.
 */
package com.tordato.countryradios.screens.splash

import android.os.Looper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.google.android.gms.ads.StandInAdServer
import com.google.android.ump.StandInConsentServer
import com.iabtcf.encoder.TCStringEncoder
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.StartTest.Companion.awaitStarted
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The rules the start rests on: SplashActivity hooks the ad lifecycle only when no consent is
 * pending, and it preloads (and shows) the app-open ad only from the session count that the
 * app-open parameters give (2 by default).
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdsRulesTest {

    /**
     * Recreated in setUp and closed in tearDown, so each test talks to its own server.
     */
    private lateinit var server: MyTunerServerStandIn

    @Before
    fun setUp() {
        server = MyTunerServerStandIn("rules")
        // API reads its base URL from this system property, so it must be set before any activity
        // sends a request.
        System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
        StandInConsentServer.setUserInsideEea(true)
        StandInAdServer.fill("ca-app-pub-3940256099942544/9257395921", 1000L) // the manifest's app-open unit
    }

    @After
    fun tearDown() = server.close()

    /**
     * Runs everything queued on the main looper, including tasks posted while it runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun splash(): ActivityController<SplashActivity> = Robolectric.buildActivity(SplashActivity::class.java).setup()

    @Test
    fun adsFollowConsentAndAppOpenFollowsTheSessionCount() {
        // First start: consent is still unknown, so the splash leaves the ad lifecycle alone.
        val first = splash()
        assertFalse(AdManager.isInitializedPublic())
        // awaitStarted returns the intent the splash started. Building MainActivity from it hands
        // over to the main screen, where the consent form opens.
        val main = Robolectric.buildActivity(MainActivity::class.java, awaitStarted(first.get())).setup()
        idle()
        assertTrue(StandInConsentServer.isFormOpen())
        // The consent string grants purposes 1 to 10. Answering with it is what lets the ads
        // initialise.
        StandInConsentServer.answer(tcString(), "1~")
        idle()
        assertTrue(AdManager.isInitializedPublic())
        // Both activities are torn down so the next splash starts as a fresh launch.
        first.destroy()
        main.pause().stop().destroy()

        // Consent given: the splash runs the ads, but the first session (counted by the app when
        // its first activity started) is below the app-open threshold.
        val tracker = MyApplication.getInstance().appUsageTrackerModule
        // The count is polled for up to about two seconds (100 tries of 20 ms) before the
        // assertion reads it.
        repeat(100) { if (tracker.sessionsCount == 0) Thread.sleep(20) }
        assertEquals(1, tracker.sessionsCount)
        val second = splash()
        // With a session count of 1, the splash goes straight to MainActivity and no app-open ad
        // is showing.
        assertEquals(MainActivity::class.java.name, awaitStarted(second.get()).component!!.className)
        assertFalse(AdManager.isShowingAppOpen())
        second.destroy()

        // Second session: the ad is preloaded on create and shown instead of opening MainActivity.
        tracker.sessionStarted(System.currentTimeMillis() / 1000)
        val third = splash()
        // 100 rounds of idling plus a 20 ms sleep, about two seconds, give the preload time to
        // finish and the ad time to show.
        repeat(100) { idle(); Thread.sleep(20) }
        assertTrue(AdManager.isShowingAppOpen())
        // Nothing was started, because the shown ad takes the place of the direct jump to
        // MainActivity.
        assertNull(shadowOf(third.get()).nextStartedActivity)
    }

    private fun tcString(): String = TCStringEncoder.newBuilder()
        .version(2).created(Instant.now()).lastUpdated(Instant.now())
        .cmpId(300).cmpVersion(1).consentLanguage("EN").vendorListVersion(1).tcfPolicyVersion(2)
        .apply { (1..10).forEach { addPurposesConsent(it) } }
        .encode()
}
