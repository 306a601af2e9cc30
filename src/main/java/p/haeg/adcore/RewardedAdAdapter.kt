package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RewardedAdAdapter(mediationParams: MediationParams) :
    AdAdapterBase<PAGRewardedAd>(mediationParams) {

    private val loadCallback: PAGRewardedAdLoadListener
    private var loadListener: PAGRewardedAdLoadListener =
        mediationParams.adListener as PAGRewardedAdLoadListener
    val interactionListener: PAGRewardedAdInteractionListener

    init {
        initAd()
        // Handed out by getAdLoadListener. It wraps the app's load listener so the adapter records the
        // loaded ad before the app is told.
        loadCallback = object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd) {
                onReset()
                adObject = WeakReference(ad)
                // interactionListener is assigned further down in init and read when this runs, so
                // a load callback must not fire before construction finishes.
                ad.setAdInteractionListener(interactionListener)
                val adInfo: AdInfo = createAdInstance(ad, null, null)
                // The EventReceiver and the app's onAdLoaded both run only when scope is non-null.
                scope?.launch {
                    adapter = EventReceiver(
                        AdNetworkParams(
                            eventsBridge = reporter,
                            mediatorExtraData = adInfo,
                            adView = ad,
                            eventBus = eventDispatcher,
                            ahListener = listener
                        )
                    ).apply {
                        onAdLoaded(ad)
                    }
                    // The app is notified on the main thread, after the EventReceiver has
                    // processed the load.
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(ad)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                // Errors pass straight through without touching adObject or the pending state.
                loadListener.onError(code, message)
            }
        }

        interactionListener = object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                adapter?.onAdDisplayed(adObject?.get())
            }

            override fun onAdClicked() {
                adapter?.onAdClicked()
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
            }

            override fun onUserEarnedRewardFail(code: Int, message: String?) {
            }
        }
    }

    override fun getAdLoadListener(): PAGRewardedAdLoadListener {
        return loadCallback
    }

    override fun getAdObject(): PAGRewardedAd? = adObject?.get()

    override fun stopTracking() {}

    override fun clearData() {}

    override fun onStart() {}
    override fun onReset() {}

    /**
     * networkDetails come from the ad in adObject, not the ad argument. In onAdLoaded, adObject is set
     * just before this call, so both are the same ad. A null ad passes a fresh Any() into AdInfo.
     */
    fun createAdInstance(ad: PAGRewardedAd?, ad2: String?, ad3: Any?): AdInfo {
        val test = adObject?.get()
        // Null when mediaExtraInfo lacks tag_id or holds a non-String under it.
        val networkDetails = test?.mediaExtraInfo?.get("tag_id") as? String
        return AdInfo(AdSdk.PANGLE, ad ?: Any(), AdFormat.REWARDED, networkDetails)
    }
}
