/*
 * Robolectric tests of AppOpenAdsWrapper's waterfall over two AdMob configurations, first and
 * second, against StandInAdServer. Each test primes that server per ad unit with fills or
 * failures, and it is reset after each test. The wrapper reports paid events and shown ads into
 * this test's fields and stores the last dismissal time in AdPreferencesUseCase. Each test loads,
 * idles the main looper so the load callbacks run, and then asks showAdIfAvailable whether an ad
 * was shown. The last test instead goes through the app's own launch path.
 */
package com.garlano.coreprovider.ads

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenAdsFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInAdServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.splash.StartTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppOpenAdsWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() } // started only where used
    private val preferences = AdPreferencesUseCase(app)
    private val paidEvents = mutableListOf<Pair<PaidAdType, PaidAdValue>>()
    private var displayed = 0

    /**
     * The factory knows the units unit-first and unit-second and tries them in the given order.
     * The lambda returning 5 supplies the session count that the resume test relies on.
     */
    private fun wrapper(order: List<String>) = AppOpenAdsWrapper(
        DefaultAppOpenAdsFactory(
            listOf("first", "second").map { SimpleAdsConfiguration(it, AdSdkNetwork.ADMOB, "unit-$it") },
            order
        ),
        true,
        GoogleAdsConsent(app),
        preferences,
        { 5 },
        app,
        object : AdsPaidEventListener {
            override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
                paidEvents += type to value
            }
        },
        object : AppOpenEvents {
            override fun onShowSuccess() {
                displayed++
            }
        }
    )

    /**
     * Shared by most tests: tries first, then second.
     */
    private val wrapper = wrapper(listOf("first", "second"))

    @After
    fun resetAdServer() = StandInAdServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun waterfallLoadsTheNextNetworkAndShowsItsAd() {
        // unit-first fails with a network error, so the waterfall moves on to unit-second. Its
        // paid value of 7000 comes back as one precise USD paid event.
        StandInAdServer.fail("unit-first", AdRequest.ERROR_CODE_NETWORK_ERROR)
        StandInAdServer.fill("unit-second", 7_000)

        wrapper.loadAd()
        idle()
        assertTrue(wrapper.showAdIfAvailable(activity, false))

        assertTrue(wrapper.isShowing())
        assertEquals(1, displayed)
        assertEquals(listOf(PaidAdType.APP_OPEN to PaidAdValue(7_000, "USD", PaidAdValue.Precision.PRECISE)), paidEvents)

        // Dismissing ends the showing state and stores a dismissal timestamp above 0.
        StandInAdServer.dismissFullScreenAd()
        assertFalse(wrapper.isShowing())
        assertTrue(preferences.timestampForLastAppOpenDismissed > 0)
    }

    @Test
    fun adsOnResumeWaitTheMinutesSinceTheLastDismissal() {
        StandInAdServer.fill("unit-first", 1)
        // Enables ads on return from the background, with at least 10 minutes between them.
        wrapper.updateRemoteParameters(
            true,
            AppOpenRemoteParameters.parse("""{"enable_show_from_background":true,"app_open_multiple":true,"minutes_between_background_ads":10}""")
        )
        wrapper.loadAd()
        idle()
        assertTrue(wrapper.showAdIfAvailable(activity, true))
        StandInAdServer.dismissFullScreenAd() // five sessions: the next ad is loaded at once
        idle()

        // Right after the dismissal, a show with true is refused because 10 minutes have not
        // passed, while a show with false uses the next ad, which is already loaded.
        assertFalse(wrapper.showAdIfAvailable(activity, true))
        assertTrue(wrapper.showAdIfAvailable(activity, false))
    }

    @Test
    fun noFillOnEveryNetworkStopsTheWaterfall() {
        // No unit is primed, so both networks return no fill. Priming unit-first afterwards and
        // loading again still leaves nothing to show.
        wrapper.loadAd()
        idle()

        assertFalse(wrapper.showAdIfAvailable(activity, false))
        StandInAdServer.fill("unit-first", 1)
        wrapper.loadAd()
        idle()
        assertFalse(wrapper.showAdIfAvailable(activity, false))
    }

    @Test
    fun anEmptyNetworkOrderLoadsNoAd() {
        // With an empty order the factory has no network to try, so loading leaves nothing to
        // show.
        val unordered = wrapper(emptyList())
        unordered.loadAd()
        idle()

        assertFalse(unordered.showAdIfAvailable(activity, false))
    }

    @Test
    fun mainActivityBackFromTheBackgroundShowsAnAppOpenAdWhenTheRemoteParametersEnableIt() {
        // The remote-config defaults enable the background app-open ad from the first background
        // session.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("APP_OPEN_PARAMS" to
            """{"enable_show_from_background":true,"app_open_from_background_session":1,"app_open_splash_session":9}"""))
        StandInAdServer.fill("ca-app-pub-3940256099942544/9257395921", 1) // the manifest's app-open unit
        StartTest.launchMain().pause().stop().destroy() // first start: the consent is found not needed
        val main = StartTest.launchMain() // the splash preloads the ad, which shows on resume only
        idle()

        // Sending the main activity to the background shows no app-open ad, and restarting it
        // shows one.
        main.pause().stop()
        assertFalse(AdManager.isShowingAppOpen())
        main.restart()
        assertTrue(AdManager.isShowingAppOpen())
    }
}
