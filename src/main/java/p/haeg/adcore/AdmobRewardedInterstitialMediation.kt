/*
 * Intercepts an AdMob rewarded interstitial load so the ad is stored on the wrapper in adObject,
 * reported, and tied to a network-specific adapter before the app's load callback sees it. After a
 * load, a coroutine reports the ad, creates the adapter, notifies the app on the main thread and
 * attaches contentCallback through onReset. contentCallback forwards full-screen events to the
 * adapter and to the app's own callback kept in fullScreenCallback, and it detaches the ad after a
 * dismiss or a failed show.
 */
package p.haeg.adcore

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdmobRewardedInterstitialMediation(
    private val mediationParams: MediationParams
) : AdAdapterBase<AHAdmobRewardedInterstitialAd>(mediationParams) {

    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedInterstitialAd) {
            super.onAdLoaded(rewardedAd)
            // Releases any adapter left from an earlier load, so the one created below is the only
            // one bound.
            clearState()

            val ahAd = adObject.get() as? AHAdmobRewardedInterstitialAd
            ahAd?.setRewardedInterstitialAd(rewardedAd)

            // first adapter that answered without error, otherwise AdMob itself
            val network = rewardedAd.responseInfo.adapterResponses.mapNotNull {
                // Example: responses [X with an error, Y without, Z without] give Y's class name;
                // if every response has an error or an empty class name, the name of AdSdk.ADMOB
                // is used.
                if (it.adError == null && !TextUtils.isEmpty(it.adapterClassName)) it.adapterClassName else null
            }.firstOrNull() ?: AdSdk.ADMOB.name

            scope.launch {
                val ahAdInfo = createAdWrapper(adObject.get() as AHAdmobRewardedInterstitialAd, null, null)
                AdEventReporter.reportResponseInfo(rewardedAd.responseInfo, ahAdInfo)
                AdEventReporter.reportAd(rewardedAd, ahAdInfo, network)

                val adapterAdapterSdk = AdAdapterFactory.resolveAdSdk(
                    AdSdk.ADMOB,
                    ahAdInfo.adUnitId,
                    false,
                    network,
                    AdFormat.REWARDED_INTERSTITIAL
                )

                val appListener = mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                // With no adapter for the network, the app is told on the coroutine's own
                // dispatcher and onReset is skipped, so contentCallback is never attached and
                // fullScreenCallback is left as it was.
                if (adapterAdapterSdk == null) {
                    appListener?.onAdLoaded(rewardedAd)
                    return@launch
                }

                adapter = AdAdapterFactory.createAdMobGamAdapter(
                    adapterAdapterSdk,
                    AdNetworkParams(
                        eventsBridge = reporter,
                        mediatorExtraData = ahAdInfo,
                        adView = rewardedAd,
                        eventBus = eventDispatcher,
                        ahListener = listener,
                        adData = config
                    )
                )
                adapter?.onAdLoaded(rewardedAd)

                // The app hears first, so a full-screen callback it sets inside its own onAdLoaded
                // is captured here and then replaced on the ad by contentCallback, which keeps
                // forwarding to it.
                withContext(Dispatchers.Main) {
                    appListener?.onAdLoaded(rewardedAd)
                    fullScreenCallback = rewardedAd.fullScreenContentCallback
                    onReset()
                }
            }
        }

        // A failed load is only passed on to the app; nothing is reported and no adapter is
        // created.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            (mediationParams.adListener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(adError)
        }
    }

    private val contentCallback = object : FullScreenContentCallback() {

        override fun onAdClicked() {
            super.onAdClicked()
            adapter?.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        // The adapter learns of the close before clearState releases it; only then are the app
        // told and the ad detached.
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adapter?.onAdClosed()
            clearState()
            fullScreenCallback?.onAdDismissedFullScreenContent()
            resetAd()
        }

        // A failed show reaches only the app's callback, not the adapter, and the ad is still
        // detached.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            resetAd()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            adapter?.onAdDisplayed((adObject.get() as? AHAdmobRewardedInterstitialAd)?.getRewardedInterstitialAd())
            fullScreenCallback?.onAdShowedFullScreenContent()
        }

        private fun resetAd() {
            (adObject.get() as? AHAdmobRewardedInterstitialAd)?.getRewardedInterstitialAd()
                ?.fullScreenContentCallback = null
            (adObject.get() as? AHAdmobRewardedInterstitialAd)?.setRewardedInterstitialAd(null)
        }
    }

    private fun clearState() {
        releaseAdapter()
    }

    override fun onStart() {
        //nothing to start here on mediation
    }

    /**
     * Points the stored ad's full-screen events at contentCallback; does nothing while no ad is
     * stored.
     */
    override fun onReset() {
        (adObject.get() as? AHAdmobRewardedInterstitialAd)?.getRewardedInterstitialAd()
            ?.fullScreenContentCallback = contentCallback
    }

    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return getAdLoadListener()
    }

    override fun getAdLoadListener(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun stopTracking() {}

    override fun clearData() {}

    /**
     * Also sets the inherited adUnitId from the stored ad; the ad must already be set on adMock,
     * or the !! throws.
     */
    fun createAdWrapper(
        adMock: AHAdmobRewardedInterstitialAd,
        transaction: String? = null,
        impressionDataObject: Any? = null,
    ): AdInfo {
        val rewardedInterstitialAdMock = adMock.getRewardedInterstitialAd()
        adUnitId = rewardedInterstitialAdMock?.adUnitId
        return AdInfo(
            AdSdk.ADMOB,
            rewardedInterstitialAdMock!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAdMock.adUnitId
        )
    }

    /**
     * The app's own full-screen callback, read from the ad at load time; while null,
     * contentCallback's events reach only the adapter.
     */
    var fullScreenCallback: FullScreenContentCallback? = null
}
