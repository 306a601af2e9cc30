/*
 * Wraps a MAX interstitial so its load, display, click and hide callbacks pass through here before
 * they reach the listener taken from the mediation params. Each load resets the state and moves
 * work to a thread pool. There the ad's details are gathered, the serving network is resolved,
 * that network's own ad object is looked up by reflection for four networks, and an interstitial
 * adapter is built and told of the load. The external onAdLoaded is then posted to the main
 * thread. Later display, click and hide events go to whatever adapter is current, gated by the
 * shared hiddenHandled flag and loadTimeMillis.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler
import java.util.concurrent.atomic.AtomicBoolean
import com.facebook.ads.InterstitialAd as FacebookInterstitialAd

internal open class MaxInterstitialHandler(mediationParams: MediationParams) :
    AdAdapterBase<MaxInterstitialAd>(mediationParams) {

    /**
     * Handed out by getAdLoadListener; the callbacks below run only for ads this object is
     * attached to.
     */
    private val listener: MaxAdListener = MaxInterstitialListener()
    private var externalListener: MaxAdListener? = null
    private var loadTimeMillis = 0L
    /**
     * Lets onAdHidden notify the adapter and external listener once per load; cleared again by
     * onReset when a new ad loads.
     */
    private val hiddenHandled = AtomicBoolean(false)

    init {
        // A null listener stays null, but a non-null listener of another type makes this cast
        // throw.
        externalListener = mediationParams.adListener as MaxAdListener?
        initAd()
        // Also serves as the time of the last accepted click in onAdClicked, so a click within 200
        // ms of construction is dropped as well.
        loadTimeMillis = System.currentTimeMillis()
    }

    override fun getAdLoadListener(): Any? {
        return listener
    }

    override fun getAdObject(): Any? = adObject?.get()

    override fun onStart() {}

    override fun onReset() {
        hiddenHandled.set(false)
    }

    fun createAdInfo(
        ad: MaxInterstitialAd,
        path: String?,
        obj: Any?
    ): AdInfo {
        // path and obj are not used; the info holds only the MAX sdk, the ad, the interstitial
        // format and the ad unit id.
        return AdInfo(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, ad.getAdUnitId())
    }

    /**
     * Searches adapterObject for the network's own interstitial object, using that network's
     * reflection id and config. It returns adapterObject itself when the network is not one of the
     * four cases, when the SDK class is absent, or when nothing is found. For example, an ADMOB ad
     * with no match returns the MaxAd that was passed in.
     */
    private fun resolveSdkAd(adSdk: AdSdk?, adapterObject: Any?): Any? {
        when (adSdk) {
            AdSdk.ADMOB -> {
                val adMobNetworkConfig = AdNetworkRegistry.getInstance()
                    .getAdNetworkConfig(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdFormatConfig
                val admobInterstitialObj = ReflectionUtils.find(
                    ReflectionId.ADMOB_INTERSTITIAL_OBJECT,
                    InterstitialAd::class.java,
                    adapterObject,
                    adMobNetworkConfig.genericConfig.md
                )
                if (admobInterstitialObj != null) {
                    return admobInterstitialObj
                }
            }

            AdSdk.GAM -> {
                val gamNetworkConfig = AdNetworkRegistry.getInstance()
                    .getAdNetworkConfig(AdSdk.GAM, AdFormat.INTERSTITIAL) as AdFormatConfig
                val gamInterstitialObj = ReflectionUtils.find(
                    ReflectionId.GAM_INTERSTITIAL_OBJECT,
                    InterstitialAd::class.java,
                    adapterObject,
                    gamNetworkConfig.genericConfig.md
                )
                if (gamInterstitialObj != null) {
                    return gamInterstitialObj
                }
            }

            AdSdk.FACEBOOK -> {
                val facebookNetworkConfig = AdNetworkRegistry.getInstance()
                    .getAdNetworkConfig(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL) as AdFormatConfig
                // Checked before FacebookInterstitialAd::class.java is touched, so the lookup is
                // skipped when that SDK class is not on the classpath.
                if (ClassUtils.isClassAvailable("com.facebook.ads.InterstitialAd")) {
                    val fbInterstitialObj = ReflectionUtils.find(
                        ReflectionId.FACEBOOK_INTERSTITIAL_OBJECT,
                        FacebookInterstitialAd::class.java,
                        adapterObject,
                        facebookNetworkConfig.genericConfig.md
                    )
                    if (fbInterstitialObj != null) {
                        return fbInterstitialObj
                    }
                }
            }

            AdSdk.MINTEGRAL -> {
                val mintegralNetworkConfig = AdNetworkRegistry.getInstance()
                    .getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL) as AdFormatConfig
                // Same guard for the Mintegral class before MBInterstitialVideoHandler::class.java
                // is referenced.
                if (ClassUtils.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
                    val mintegralIntVidObj = ReflectionUtils.find(
                        ReflectionId.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                        MBInterstitialVideoHandler::class.java,
                        adapterObject,
                        mintegralNetworkConfig.genericConfig.md
                    )
                    if (mintegralIntVidObj != null) {
                        return mintegralIntVidObj
                    }
                }
            }

            else -> {}
        }
        return adapterObject;
    }

    override fun stopTracking() {
    }

    override fun clearData() {
    }

    private inner class MaxInterstitialListener : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            handleAdAvailable(ad)
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            externalListener?.onAdLoadFailed(adUnitId, error)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter?.onAdDisplayed(adObject?.get())
            externalListener?.onAdDisplayed(ad)
        }

        override fun onAdHidden(ad: MaxAd) {
            // A second hide for the same load stops here, so neither the adapter nor the external
            // listener is told twice.
            if (hiddenHandled.get()) {
                Logger2.warn(
                    "onAdHidden was already invoked in MaxInterstitialMediatorHandler, so ignoring second call!",
                    true
                )
                return
            }
            hiddenHandled.set(true)
            adapter?.onAdClosed()
            externalListener?.onAdHidden(ad)
        }

        override fun onAdClicked(ad: MaxAd) {
            val currentTimeMillis = System.currentTimeMillis()
            // A click less than 200 ms after the last accepted one is dropped. For example, with
            // the last accepted click at 1000 ms, a click at 1150 is ignored, while one at 1250 is
            // forwarded and becomes the new reference.
            if (currentTimeMillis - loadTimeMillis < 200L) {
                return
            }
            loadTimeMillis = currentTimeMillis
            adapter?.onAdClicked()
            externalListener?.onAdClicked(ad)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            externalListener?.onAdDisplayFailed(ad, error)
        }

        private fun handleAdAvailable(maxAd: MaxAd) {
            // Clears hiddenHandled before this ad's events, so a hide from the previous load does
            // not suppress this one.
            onReset() // Resetting the state variables to default values
            TaskExecutor.getInstance().getExecutor().runOnThreadPool(
                TaskRunnable task@{
                    // Without a live MaxInterstitialAd nothing is resolved, and the adapter keeps
                    // its current value.
                    if (adObject == null || adObject?.get() == null) {
                        return@task
                    }

                    val adInfo = createAdInfo(adObject?.get() as MaxInterstitialAd, null, null)
                    adInfo.creativeId = maxAd.creativeId
                    adInfo.placementId = maxAd.networkPlacement
                    adInfo.bundle = AppLovinAdUtils.getCredentials(maxAd)

                    var adapterName: String? = null
                    // With a config present, the adapter class name from the credentials bundle
                    // wins and the name from the MaxAd is the fallback; without a config, only the
                    // MaxAd's name is used.
                    if (config != null) {
                        if (adInfo.bundle != null) {
                            adapterName = adInfo.bundle
                                ?.getString("adapter_class")
                        }
                        if (adapterName == null) {
                            adapterName = AppLovinAdUtils.getNetworkAdapterName(maxAd)
                        }
                    } else {
                        adapterName = AppLovinAdUtils.getNetworkAdapterName(maxAd)
                    }
                    Logger2.debug("Adapter name: $adapterName", true)
                    val adSdk: AdSdk? = AdAdapterFactory.resolveAdSdk(
                        AdSdk.MAX,
                        adInfo.networkName,
                        false,
                        adapterName.orEmpty(),
                        AdFormat.INTERSTITIAL
                    )
                    // An unresolved SDK clears the adapter, so display, click and hide events are
                    // not forwarded to an adapter from an earlier load.
                    if (adSdk == null) {
                        adapter = null
                        return@task
                    }
                    // The MaxAd, not the MaxInterstitialAd, is the object searched for the
                    // network's ad.
                    val adapterObj = resolveSdkAd(adSdk, maxAd)
                    val adNetworkParams = AdNetworkParams(
                        reporter, adInfo, adapterObj, eventDispatcher, super@MaxInterstitialHandler.listener, null, null, null, config
                    )
                    adNetworkParams.extraId = adapterName.orEmpty()
                    adapter =
                        AdAdapterFactory.createInterstitialAdapter(adSdk, adNetworkParams)
                    // The adapter receives the resolved object, which is maxAd itself when no
                    // lookup matched.
                    adapter?.onAdLoaded(adapterObj)
                },
                { _ ->
                    ClassUtils.postToMainThread(
                        Runnable {
                            // The external load callback always arrives on the main thread, after
                            // the background task has been handed its work.
                            externalListener?.onAdLoaded(maxAd)
                        })
                },
                DispatchTarget.BACKGROUND
            )
        }
    }
}
