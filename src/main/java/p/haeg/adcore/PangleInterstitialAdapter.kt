/*
 * Wraps Pangle interstitial loading. Its own load listener stands in for the publisher's. On load
 * it keeps a weak reference to the ad, attaches the interaction listener and builds AdInfo. Then,
 * on the adapter's scope, it creates an AdWrapper, reports the load and forwards the ad to the
 * publisher's listener on the main thread. Show, dismiss and click events go to that wrapper. Load
 * errors pass straight to the publisher.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleInterstitialAdapter(
    mediationParams: MediationParams
) : AdAdapterBase<PAGInterstitialAd>(mediationParams) {

    private var externalLoadListener: PAGInterstitialAdLoadListener
    private val adLoadListener: PAGInterstitialAdLoadListener
    private val interactionListener: PAGInterstitialAdInteractionListener

    override fun getAdLoadListener(): PAGInterstitialAdLoadListener = adLoadListener

    override fun onReset() {
    }

    override fun onStart() {
    }

    override fun getAdObject(): Any? = adObject?.get()

    override fun stopTracking() {
    }

    override fun clearData() {
    }

    init {
        // The cast throws if the mediation listener is not a PAGInterstitialAdLoadListener.
        externalLoadListener =
            mediationParams.adListener as PAGInterstitialAdLoadListener
        initAd()

        adLoadListener = object : PAGInterstitialAdLoadListener {

            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                releaseAdapter()
                // A weak reference lets the ad be collected, after which getAdObject and the show
                // event see null.
                adObject = WeakReference(interstitialAd)
                interstitialAd.setAdInteractionListener(interactionListener)
                // This call reads the tag id from adObject, so it must follow the assignment above
                // or it would use the previous ad.
                val adInfo = buildAdInfo(interstitialAd, null, null)
                adInfo.adSdk = AdSdk.PANGLE
                // The publisher asks for the ad's state by its unit id.
                adUnitId = adInfo.adUnitId
                // With a null scope no wrapper is created and the publisher's onAdLoaded is not
                // called.
                scope?.launch {
                    adapter = AdWrapper(
                        AdNetworkParams(
                            eventsBridge = reporter,
                            mediatorExtraData = adInfo,
                            adView = interstitialAd,
                            eventBus = eventDispatcher,
                            ahListener = listener,
                        )
                    )
                    adapter?.onAdLoaded(interstitialAd)
                    // The publisher hears of the load only after the wrapper has processed it, and
                    // always on the main thread.
                    withContext(Dispatchers.Main) {
                        externalLoadListener.onAdLoaded(interstitialAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                externalLoadListener.onError(code, message)
            }
        }

        interactionListener = object : PAGInterstitialAdInteractionListener {

            override fun onAdShowed() {
                // Until a load has created the wrapper, these events are dropped.
                adapter?.onAdDisplayed(adObject?.get())
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

            override fun onAdClicked() {
                adapter?.onAdClicked()
            }
        }
    }

    fun buildAdInfo(ad: PAGInterstitialAd?, placement: String?, payload: Any?): AdInfo {
        // The ad unit id comes from the "tag_id" media extra of the stored ad
        val loadedAd: PangleAd? = adObject?.get()
        // The safe cast yields null when "tag_id" is missing or not a String, leaving the unit id
        // null.
        val tagId = loadedAd?.mediaExtraInfo?.get("tag_id") as? String
        // A null ad is replaced by a plain placeholder object so AdInfo always gets a non-null ad.
        return AdInfo(
            AdSdk.PANGLE,
            ad ?: Any(),
            AdFormat.INTERSTITIAL,
            tagId
        )
    }

}
