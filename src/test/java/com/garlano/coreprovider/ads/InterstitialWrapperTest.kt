/*
 * Tests InterstitialWrapper, which asks networks one after another, and
 * PriorityInterstitialWrapper, which asks them all at once. Both use interstitials that only
 * record their listener and their shows. A load leaves its listener in pending under the network's
 * nickname, and answer moves it to answered and reports a fill or a failure, so each test decides
 * the order in which networks come back. Pacing comes from parameters: three clicks or a fixed
 * hour between interstitials under the OR rule, plus a first-interstitial delay a test may set
 * before building the wrapper. The last test runs the real main screen with remote config values
 * and counts the interstitial events logged to analytics.
 */
package com.garlano.coreprovider.ads

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.InterstitialBase
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialListener
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialsCombinationRule
import com.garlano.coreprovider.ads.interstitials.PriorityInterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.gms.ads.StandInAdServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.splash.StartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The AdMob interstitial waits for com.appharbr.sdk, so the networks here are interstitials whose
 * load result each test decides.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val preferences = AdPreferencesUseCase(app)
    /**
     * Nicknames in the order their show was called, which records both which network showed and
     * how many times.
     */
    private val shown = mutableListOf<String>()
    /**
     * Names of the InterstitialEvents callbacks, in the order the wrapper fired them.
     */
    private val events = mutableListOf<String>()

    /** Pending loads by nickname; each test answers them. */
    private val pending = mutableMapOf<String, InterstitialListener>()

    /**
     * load never calls the listener itself, so a load stays open until answer is called. show
     * always returns true, so any show failure a test sees can only come from the wrapper.
     */
    private inner class NetworkInterstitial(private val nickname: String) : InterstitialBase {
        override fun load(activity: Activity, legacyPersonalizedAdsDisabled: Boolean?, listener: InterstitialListener, paidEventListener: AdsPaidEventListener, traceSuffix: String) {
            pending[nickname] = listener
        }

        override fun show(activity: Activity): Boolean {
            shown += nickname
            return true
        }

        override fun destroy() {}
    }

    /**
     * Listeners that have already been answered, kept so a test can later send onDismiss through
     * the same one.
     */
    private val answered = mutableMapOf<String, InterstitialListener>()

    private fun answer(nickname: String, filled: Boolean) {
        // The !! fails the test at once if that network was never asked to load or was already
        // answered.
        val listener = pending.remove(nickname)!!
        answered[nickname] = listener
        if (filled) listener.onLoadSuccess() else listener.onLoadError()
        // Idling runs whatever the wrapper posts to the main looper in reaction, such as starting
        // the next load.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Both configurations always exist, so order alone decides which ones the wrapper uses; a
     * network missing from order is configured but left out.
     */
    private fun factory(order: List<String> = listOf("premium", "other")) = object : InterstitialFactory(
        listOf("premium", "other").map { InterstitialAdsConfiguration(it, AdSdkNetwork.ADMOB, "unit-$it", null) },
        order
    ) {
        override fun createInterstitial(nickname: String): InterstitialBase = NetworkInterstitial(nickname)
    }

    /**
     * Read through the parameters object on each call, so a test must set it before it builds and
     * starts the wrapper.
     */
    private var firstInterstitialDelayMillis = 0L

    private val parameters = object : InterstitialDynamicParameters {
        override fun getClicksNeededForZappingInterstitial() = 3
        override fun getTimeToFirstInterstitialMillis(): Long = firstInterstitialDelayMillis
        override fun getVariableTimeBetweenInterstitialsMillis() = 0L
        override fun getClicksAndTimeCombination() = InterstitialsCombinationRule.OR
        // An hour that never passes during a test, so under the OR rule only the click count can
        // allow a later show.
        override fun getFixedTimeBetweenInterstitialsMillis() = 3_600_000L
        override fun testWaterfallTimeoutMillis() = 86_400_000L
    }

    private val interstitialEvents = object : InterstitialEvents {
        override fun onLoadStart() { events += "loadStart" }
        override fun onDisplayed() { events += "displayed" }
        override fun onShowFailed() { events += "showFailed" }
    }

    private val paidEvents = object : AdsPaidEventListener {
        override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {}
    }

    private fun sequential() = InterstitialWrapper(true, factory(), parameters, GoogleAdsConsent(app), preferences, paidEvents, interstitialEvents)

    private fun priority(waitForPremium: Boolean, order: List<String> = listOf("premium", "other")) =
        PriorityInterstitialWrapper(waitForPremium, true, factory(order), parameters, GoogleAdsConsent(app), preferences, paidEvents, interstitialEvents)

    @Test
    fun sequentialWaterfallLoadsOneNetworkAtATimeAndShowsTheFirstThatFills() {
        val wrapper = sequential()
        wrapper.onCreate()
        wrapper.onStart(activity)
        // In sequential mode, only the first network in the order is asked until it answers.
        assertEquals(setOf("premium"), pending.keys)

        answer("premium", filled = false)
        assertEquals(setOf("other"), pending.keys)
        answer("other", filled = true)

        // 'other' already holds a loaded ad, so this show goes ahead at once. The events list
        // holds a single load start even though two networks were tried.
        wrapper.showInterstitial()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("other"), shown)
        assertEquals(listOf("loadStart", "displayed"), events)
    }

    @Test
    fun afterTheSessionFirstInterstitialTheClicksRuleDecides() {
        val wrapper = sequential()
        wrapper.onCreate()
        wrapper.onStart(activity)
        answer("premium", filled = true)
        wrapper.showInterstitial()
        assertEquals(listOf("premium"), shown)

        // The user closes it: the next one is loaded at once, and the clicks count from zero.
        answered.getValue("premium").onDismiss()
        // This answers the reload that the dismiss started.
        answer("premium", filled = true)

        // Clicks count from zero after the dismiss, so the first two calls stay below the three
        // needed and show nothing. The third call reaches three and shows.
        wrapper.showInterstitial()
        wrapper.showInterstitial()
        assertEquals(listOf("premium"), shown)
        wrapper.showInterstitial()
        assertEquals(listOf("premium", "premium"), shown)
    }

    @Test
    fun noInterstitialIsLoadedBeforeTheTimeToFirstInterstitialSinceFirstLaunch() {
        firstInterstitialDelayMillis = 600_000L
        val wrapper = sequential()
        wrapper.onCreate()
        wrapper.onStart(activity)

        // With a 600_000 ms (10 minute) delay from first launch, loading is refused and no network
        // is even asked.
        assertFalse(wrapper.canLoadInterstitials())
        assertTrue(pending.isEmpty())
    }

    @Test
    fun priorityWaitsForThePremiumNetworkEvenWhenAnotherIsReady() {
        val wrapper = priority(waitForPremium = true)
        wrapper.onCreate()
        wrapper.onStart(activity)
        // In priority mode, both networks are asked at once.
        assertEquals(setOf("premium", "other"), pending.keys)

        answer("other", filled = true)
        wrapper.showInterstitial()
        // With waitForPremium set, the show is held back while premium is still open, even though
        // other has a loaded ad.
        assertTrue(shown.isEmpty())

        answer("premium", filled = true)
        // No second show call is made: the show that has waited since the earlier call is made as
        // soon as premium fills.
        assertEquals(listOf("premium"), shown)
    }

    @Test
    fun priorityFallsBackToTheReadyNetworkWhenPremiumFails() {
        val wrapper = priority(waitForPremium = true)
        wrapper.onCreate()
        wrapper.onStart(activity)
        answer("other", filled = true)
        wrapper.showInterstitial()

        // Once premium fails, the held show goes to other.
        answer("premium", filled = false)

        assertEquals(listOf("other"), shown)
    }

    @Test
    fun priorityWithoutWaitingShowsTheFirstNetworkReady() {
        val wrapper = priority(waitForPremium = false)
        wrapper.onCreate()
        wrapper.onStart(activity)
        answer("other", filled = true)

        wrapper.showInterstitial()

        assertEquals(listOf("other"), shown)
    }

    @Test
    fun priorityShowsTheReadyNetworkWhileAnotherIsOutsideTheNetworkOrder() {
        // other is configured but not in the order, so only premium is loaded and the show must
        // not wait for other.
        val wrapper = priority(waitForPremium = false, order = listOf("premium"))
        wrapper.onCreate()
        wrapper.onStart(activity)
        answer("premium", filled = true)

        wrapper.showInterstitial()

        assertEquals(listOf("premium"), shown)
    }

    @Test
    fun aShowReportedFailedIsNotMadeByALaterLoad() {
        val wrapper = priority(waitForPremium = false)
        wrapper.onCreate()
        wrapper.onStart(activity)
        // The show is called before any network has answered.
        wrapper.showInterstitial()

        answer("other", filled = false)
        answer("premium", filled = true)

        // The show is reported failed at once. Premium filling afterwards neither shows it nor
        // adds a displayed event.
        assertEquals(listOf("loadStart", "showFailed"), events)
        assertTrue(shown.isEmpty())
    }

    @Test
    fun stationTapsInMainActivityShowTheInterstitialAfterTheConfiguredZaps() {
        // With no delay before the first interstitial and 2 interactions between interstitials,
        // three taps should give counts of 1, 1 and 2.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("time_to_first_interstitial" to 0, "interactions_between_interstitials" to 2))
        StandInAdServer.fill("ca-app-pub-3940256099942544/1033173712", 1_000) // the manifest's interstitial unit
        StartTest.bindPlayer()
        val main = StartTest.launchMain().get()
        val station = Radio.get(MyApplication.getInstance().daoSession, 1)!!
        // Each tap plays the station, idles the looper and returns how many times the
        // seen-interstitial event has been logged so far.
        fun tap(): Int {
            main.play(station)
            shadowOf(Looper.getMainLooper()).idle()
            return FirebaseAnalytics.getInstance(app).loggedEvents.count { it == "ADS_SAW_INTERSTITIAL" }
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, tap()) // the session's first interstitial shows at the first zap
        // Closes the full-screen ad so the next one can load and later show.
        StandInAdServer.dismissFullScreenAd()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tap())
        assertEquals(2, tap())
    }
}
