/*
 * Tests NativeWrapper's waterfall over native ad requests whose answers are RxJava Maybes, one per
 * nickname. The factory is built from the map's keys, so the map's insertion order becomes the
 * network order, which is why the tests pass linkedMapOf. Each request records its nickname when
 * it is subscribed, which shows which networks the wrapper actually asked.
 */
package com.garlano.coreprovider.ads

import android.content.Context
import android.view.View
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import io.reactivex.Maybe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The AdMob native request waits for com.appharbr.sdk, so the networks here answer as each test
 * decides.
 */
@RunWith(RobolectricTestRunner::class)
class NativeWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by doOnSubscribe, so a Maybe that is built but never subscribed leaves no entry.
     */
    private val requested = mutableListOf<String>()
    private val viewInflater = NativeAdViewInflater(0, 0, 0, 0, 0, 0, 0)
    private val nativeView = View(app)

    private fun wrapper(answers: Map<String, Maybe<NativeAdRequest.LoadSuccess>>) = NativeWrapper(
        object : NativeAdsFactory(
            answers.keys.map { SimpleAdsConfiguration(it, AdSdkNetwork.ADMOB, "unit-$it") },
            answers.keys.toList()
        ) {
            override fun createNative(nickname: String): NativeAdRequest = object : NativeAdRequest() {
                override fun load(context: Context, legacyDisablePersonalizedAds: Boolean?, viewInflater: NativeAdViewInflater, paidEventListener: AdsPaidEventListener) =
                    answers.getValue(nickname).doOnSubscribe { requested += nickname }
            }
        },
        object : AdsPaidEventListener {
            override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {}
        }
    )

    @Test
    fun firstNetworkThatLoadsWinsAndLaterOnesAreNotAsked() {
        // The answers are empty, an error, a fill and another fill. The wrapper moves past both
        // the empty answer and the error, stops at the first fill and never subscribes to last.
        val result = wrapper(
            linkedMapOf(
                "empty" to Maybe.empty(),
                "broken" to Maybe.error(IllegalStateException("no network")),
                "filled" to Maybe.just(NativeAdRequest.LoadSuccess(nativeView)),
                "last" to Maybe.just(NativeAdRequest.LoadSuccess(View(app))),
            )
        ).loadAd(app, null, viewInflater).blockingGet()

        assertSame(nativeView, result.nativeRootView)
        assertEquals(listOf("empty", "broken", "filled"), requested)
    }

    @Test
    fun noNetworkFillingCompletesEmpty() {
        // An empty Maybe makes blockingGet return null, so a wrapper that finds no fill must
        // complete empty rather than with an error, which would throw here.
        val result = wrapper(linkedMapOf("empty" to Maybe.empty())).loadAd(app, null, viewInflater).blockingGet()

        assertEquals(null, result)
    }
}
