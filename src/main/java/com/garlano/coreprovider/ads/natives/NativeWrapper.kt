/*
 * Loads one native ad by trying the factory's current network order in sequence and returning the
 * first ad that loads.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import io.reactivex.Maybe
import io.reactivex.Observable
import timber.log.Timber

class NativeWrapper(
    private val nativeAdsFactory: NativeAdsFactory,
    private val paidEventListener: AdsPaidEventListener
) {

    /**
     * concatMap runs one network's load at a time, so a later network is tried only after the
     * earlier one completes empty; elementAt(0) takes the first success and completes empty if
     * none load.
     */
    fun loadAd(context: Context, legacyDisablePersonalizedAds: Boolean?, viewInflater: NativeAdViewInflater): Maybe<NativeAdRequest.LoadSuccess> =
        Observable.fromIterable(nativeAdsFactory.currentNetworksOrder)
            .concatMap(
                { networkId ->
                    try {
                        nativeAdsFactory.createNative(networkId)
                            .load(context, legacyDisablePersonalizedAds, viewInflater, paidEventListener)
                            .toObservable()
                            .onErrorResumeNext(Observable.empty())
                    } catch (e: Exception) {
                        Timber.tag("NativeWrapper").w("Error while loading native from $networkId")
                        Observable.empty()
                    }
                },
                2
            )
            .elementAt(0)
}
