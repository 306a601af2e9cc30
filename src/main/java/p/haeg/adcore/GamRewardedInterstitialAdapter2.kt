/*
 * Wraps loading of a GAM rewarded interstitial. loadCallback serves as both the ad object and the
 * load listener. It stores the loaded ad on the wrapper, reports the response info and the ad, and
 * resolves a mediator-specific adapter from the serving adapter class name. If an adapter is
 * found, it is created and notified. Then, on the main thread, the app's load callback fires, the
 * app's full-screen callback is saved, and onReset installs fullScreenCallbackImpl on the ad.
 * fullScreenCallbackImpl forwards each full-screen event to the saved callback, tells the adapter
 * about display and close, and clears the ad when it is dismissed or fails to show.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GamRewardedInterstitialAdapter2(
    private val mediationParams: MediationParams
) : AdAdapterBase<AHGAMRewardedInterstitialAd>(mediationParams) {

    private var fullScreenCallback: FullScreenContentCallback? = null

    private val loadCallback: RewardedInterstitialAdLoadCallback =
        object : RewardedInterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                super.onAdLoaded(ad)

                releaseAdapter()

                adObject.get()?.setRewardedInterstitialAd(ad)

                // The first adapter that answered without an error is the one that served the ad
                val adapterResponse = ad.responseInfo.adapterResponses.firstOrNull {
                    it.adError == null && !it.adapterClassName.isNullOrEmpty()
                }

                // When no adapter answered cleanly, the GAM SDK name is used; for example,
                // responses [error, null class name] both fail the filter and give GAM.
                val mediatorName = adapterResponse?.adapterClassName ?: AdSdk.GAM.name

                // Runs in scope: when no adapter is found, the app's callback is invoked from this
                // coroutine, but otherwise it is switched to Dispatchers.Main.
                scope.launch {
                    // The cast and the !! in createAdWrapper assume the wrapper is still
                    // referenced and holds the ad set above.
                    val adInfo = createAdWrapper(adObject.get() as AHGAMRewardedInterstitialAd, null, null)

                    AdEventReporter.reportResponseInfo(ad.responseInfo, adInfo)
                    AdEventReporter.reportAd(ad, adInfo, mediatorName)

                    val adapter = AdAdapterFactory.resolveAdSdk(
                        AdSdk.GAM, adInfo.adUnitId, false, mediatorName,
                        AdFormat.REWARDED_INTERSTITIAL
                    )

                    val externalCallback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                    // With no resolved adapter, the app's callback still fires, but
                    // fullScreenCallback is not captured and onReset never installs the proxy, so
                    // full-screen events go straight to whatever callback the ad already holds.
                    if (adapter == null) {
                        externalCallback?.onAdLoaded(ad)
                        return@launch
                    }

                    this@GamRewardedInterstitialAdapter2.adapter = AdAdapterFactory.createAdMobGamAdapter(
                        adapter,
                        AdNetworkParams(
                            reporter,
                            adInfo,
                            ad,
                            eventDispatcher,
                            listener,
                            adData = config
                        )
                    )

                    this@GamRewardedInterstitialAdapter2.adapter?.onAdLoaded(ad)

                    withContext(Dispatchers.Main) {
                        externalCallback?.onAdLoaded(ad)
                        // This is read after the app's callback, so a callback the app sets inside
                        // its onAdLoaded is the one captured before onReset replaces it with
                        // fullScreenCallbackImpl.
                        fullScreenCallback = ad.fullScreenContentCallback
                        onReset()
                    }
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                val externalCallback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                externalCallback?.onAdFailedToLoad(loadAdError)
            }
        }

    private val fullScreenCallbackImpl: FullScreenContentCallback =
        object : FullScreenContentCallback() {

            // Unhooks the proxy from the ad and drops the ad from the wrapper, so later reads of
            // rewardedInterstitialAd see null.
            private fun clearRewardedCallback() {
                adObject.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
                adObject.get()?.setRewardedInterstitialAd(null)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                fullScreenCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // The adapter is told of the close before it is released and before the app's
                // callback runs.
                adapter?.onAdClosed()

                releaseAdapter()

                fullScreenCallback?.onAdDismissedFullScreenContent()

                clearRewardedCallback()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)

                fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)

                clearRewardedCallback()
            }

            override fun onAdImpression() {
                super.onAdImpression()

                fullScreenCallback?.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()

                // The adapter receives the ad instance itself, not the wrapper.
                adapter?.onAdDisplayed(adObject.get()?.rewardedInterstitialAd)

                fullScreenCallback?.onAdShowedFullScreenContent()
            }
        }

    override fun onStart() {
    }

    /**
     * Does nothing if the wrapper or its ad is gone.
     */
    override fun onReset() {
        adObject.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
            fullScreenCallbackImpl
    }

    /**
     * The load listener and the ad object are the same loadCallback instance.
     */
    override fun getAdLoadListener(): RewardedInterstitialAdLoadCallback = getAdObject()

    override fun stopTracking() {}

    override fun clearData() {}

    override fun getAdObject(): RewardedInterstitialAdLoadCallback = loadCallback

    fun getFullScreenCallback() = fullScreenCallback

    fun setFullScreenCallback(callback: FullScreenContentCallback?) {
        fullScreenCallback = callback
    }

    /**
     * Stores the ad unit id on this adapter and builds the AdInfo from the wrapper's ad; the !!
     * requires that ad to be set.
     */
    fun createAdWrapper(adNetworkRef: AHGAMRewardedInterstitialAd, tag: String?, extra: Any?): AdInfo {
        val rewardedInterstitialAd = adNetworkRef.rewardedInterstitialAd
        this.adUnitId = rewardedInterstitialAd?.adUnitId
        return AdInfo(AdSdk.GAM, rewardedInterstitialAd, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitialAd!!.adUnitId,
        )
    }
}
