/*
 * Drives BannerWrapper through its create and start calls against an ad server whose fills each
 * test sets. It then checks which ad unit ends up as the container's first child, whether the
 * container is visible and which paid events were reported. The wrapper built here runs a
 * two-network waterfall, first then second, and nothing fills unless a test calls fill, so an
 * unfilled pass is the default. The last two tests go through the app's main screen instead and
 * check its banner and the lifetime value user property. The main looper is idled after each step
 * so that queued load results are delivered before the asserts.
 */
package com.garlano.coreprovider.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.StandInAdServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.StartTest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class BannerWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity)
    /**
     * Every paid event the wrapper reports, in order, so a test can compare the whole list at
     * once.
     */
    private val paidEvents = mutableListOf<Pair<PaidAdType, PaidAdValue>>()

    /**
     * The order list names the configurations to try, and its first entry leads the waterfall.
     */
    private val wrapper = BannerWrapper(
        "normal",
        DefaultBannerFactory(
            listOf(
                BannerAdsConfiguration("first", AdSdkNetwork.ADMOB, "unit-first", amazonSlotGroupId = null),
                BannerAdsConfiguration("second", AdSdkNetwork.ADMOB, "unit-second", amazonSlotGroupId = null),
            ),
            listOf("first", "second"),
            false
        ),
        { 120_000L },
        GoogleAdsConsent(app),
        object : AdsPaidEventListener {
            override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
                paidEvents += type to value
            }
        }
    )

    /**
     * Clears every fill after each test so that one test's fills cannot serve the next.
     */
    @After
    fun resetAdServer() = StandInAdServer.reset()

    /**
     * Null when the container is empty or its first child is not an AdView, which lets asserts
     * compare straight against an expected unit id.
     */
    private fun shownUnit(): String? = (container.getChildAt(0) as? AdView)?.adUnitId

    @Test
    fun waterfallFallsBackToTheNextNetworkAndShowsItsBanner() {
        // Only the second unit fills, at a value of 2_500, so the first must fail before the
        // waterfall reaches it. That value then comes back as exactly one precise USD banner
        // event.
        StandInAdServer.fill("unit-second", 2_500)

        wrapper.onCreate()
        wrapper.onStart(activity, container)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("unit-second", shownUnit())
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(listOf(PaidAdType.BANNER to PaidAdValue(2_500, "USD", PaidAdValue.Precision.PRECISE)), paidEvents)
    }

    @Test
    fun failedPassHidesTheContainerAndRestartsFromTheFirstNetwork() {
        // With nothing filled, both networks fail in the first pass.
        wrapper.onCreate()
        wrapper.onStart(activity, container)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)

        StandInAdServer.fill("unit-first", 10)
        StandInAdServer.fill("unit-second", 20)
        // Both units now fill, and advancing the looper 20 seconds lets the wrapper try again. The
        // first unit showing, not the second, proves that the retry starts at the top of the
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))

        assertEquals("unit-first", shownUnit())
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun outsideTheEeaMainActivityShowsAFilledBannerInTheFirstSession() {
        StandInAdServer.fill("ca-app-pub-3940256099942544/6300978111", 1_000) // the manifest's banner unit
        val banner = StartTest.launchMain().get().findViewById<ViewGroup>(R.id.banner_container)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("ca-app-pub-3940256099942544/6300978111", (banner.getChildAt(0) as AdView).adUnitId)
    }

    @Test
    fun aScreenWhoseConsentCameLateStopsItsBannerAndAReopenedScreenRaisesTheLtv() {
        StandInAdServer.fill("ca-app-pub-3940256099942544/6300978111", 1_000)
        val main = StartTest.launchMain() // outside the EEA: the preload that needs no consent starts the ads late
        shadowOf(Looper.getMainLooper()).idle()
        // The AdView holds one child while it has a loaded ad, and the count drops to 0 once
        // stopping the screen destroys it.
        val shown = main.get().findViewById<ViewGroup>(R.id.banner_container).getChildAt(0) as AdView
        assertEquals(1, shown.childCount)

        main.pause().stop()
        assertEquals(0, shown.childCount) // destroyed with the stopped waterfall
        main.destroy()
        assertFalse(AdManager.isInitializedPublic())

        val analytics = FirebaseAnalytics.getInstance(app)
        // Read after the first screen's banner paid its 1_000, so the new screen's filled banner
        // must add exactly that amount again.
        val ltv = analytics.getUserProperty("USER_LTV")!!.toLong()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ltv + 1_000, analytics.getUserProperty("USER_LTV")!!.toLong())
    }
}
