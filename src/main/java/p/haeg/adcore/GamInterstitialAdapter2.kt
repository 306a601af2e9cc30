/*
 * Routes a Prebid InterstitialAdUnit's callbacks through an internal listener, which updates the
 * SDK's adapter and then forwards each callback to the publisher's listener. On load, an ad won by
 * Prebid gets a Prebid interstitial adapter from the factory. Any other ad has its
 * AdManagerInterstitialAd extracted by reflection and passed to a GamInterstitialAdapter with GAM
 * callbacks attached. The Prebid config is read at construction and again on show. It supplies the
 * reflection details for the GAM ad and for the event handler used to resolve the bid id.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

internal class GamInterstitialAdapter2(private val mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAdUnit>(mediationParams) {

    /**
     * Null when the registry holds a config of another type; the md lookups below then pass null
     * to ReflectionUtils.extract.
     */
    private var prebidConfig: PrebidInterstitialConfig? = null
    private lateinit var internalAdListener: InterstitialAdUnitListener
    /**
     * Null when the mediation params' listener is not an InterstitialAdUnitListener; callbacks are
     * then handled internally only.
     */
    var userListener: InterstitialAdUnitListener? = null

    /**
     * Order matters here. getAdLoadListener returns the lateinit internalAdListener, which throws
     * if read before createListener has run.
     */
    init {
        loadPrebidConfig()
        userListener = mediationParams.adListener as? InterstitialAdUnitListener
        createListener()
        initAd()
    }

    private fun createListener() {
        internalAdListener = object : InterstitialAdUnitListener {

            // Attaches a GamFullScreenCallback to the extracted GAM ad when there is one, and
            // returns the load callback that becomes the GAM adapter's listener.
            fun createLoadCallback(
                value: InterstitialAdUnit,
                interstitialAd: AdManagerInterstitialAd?
            ): AdManagerInterstitialAdLoadCallback {
                interstitialAd?.fullScreenContentCallback = GamFullScreenCallback(this@GamInterstitialAdapter2, value)
                return GamAdLoadCallback(this@GamInterstitialAdapter2, value)
            }



            override fun onAdClicked(value: InterstitialAdUnit?) {
                adapter?.onAdClicked()
                userListener?.onAdClicked(value)
            }

            // Closing also stops the current adapter before the publisher is told.
            override fun onAdClosed(value: InterstitialAdUnit?) {
                adapter?.onAdClosed()
                adapter?.onStop()
                userListener?.onAdClosed(value)
            }

            override fun onAdDisplayed(value: InterstitialAdUnit?) {
                adapter?.onAdDisplayed(value)
                userListener?.onAdDisplayed(value)
            }

            // Failures go to the publisher only; the adapter is not notified.
            override fun onAdFailed(value: InterstitialAdUnit?, e: AdException?) {
                userListener?.onAdFailed(value, e)
            }

            override fun onAdLoaded(value: InterstitialAdUnit?) {
                // Releases any adapter from an earlier load first; a null unit then ends the
                // callback with no new adapter and no publisher call.
                releaseAdapter()
                if (value == null) return

                if (BidIdResolver.isPrebidAd(value)) {
                    // If it's a Prebid ad, create a new adapter for it.
                    createPrebidAdapter(value)
                    userListener?.onAdLoaded(value)
                    return
                }

                //handling gam flow adapter
                val md = prebidConfig?.getGamAdDetails()?.md
                // Pulls the AdManagerInterstitialAd out of the unit using the md from the Prebid
                // config; when the result is null, createLoadCallback skips the full-screen
                // callback.
                val adManagerAdView = ReflectionUtils.extract(
                    AdManagerInterstitialAd::class.java, value,
                    md
                )


                //change mediation params ad object and add publisher events
                val gamMap = mediationParams.copy(
                    adObject = AHGamInterstitialAd(),
                    adListener = createLoadCallback(value, adManagerAdView),
                )

                //pass the loaded GAM ad to the GAM adapter
                val adapter = GamInterstitialAdapter(gamMap)
                // The GAM adapter gets a copy of the mediation params with a fresh
                // AHGamInterstitialAd and the GAM load callback as its listener; handleLoaded
                // receives the extracted ad, which may be null.
                adapter.handleLoaded(adManagerAdView)
            }

            // Builds AdNetworkParams from this adapter's reporter, dispatcher, listener and
            // config, plus an AdInfo resolved from the unit, then stores the factory's adapter and
            // reports the load to it. Any exception is only logged, and the caller still tells the
            // publisher about the load.
            private fun createPrebidAdapter(originalValue: InterstitialAdUnit) {
                try {
                    val adInfo =
                        createAdInfo( originalValue,null,null)
                    val commonParams = AdNetworkParams(
                        reporter,
                        adInfo,
                        originalValue,
                        eventDispatcher,
                        listener,
                        null, null, null,config
                    )
                    adapter = AdAdapterFactory.createInterstitialAdapter(
                        AdSdk.PREBID, commonParams
                    )
                    adapter?.onAdLoaded(originalValue)
                } catch (e: Exception) {
                    Logger2.log(e)
                }
            }
        }
    }

    override fun getAdLoadListener(): InterstitialAdUnitListener = internalAdListener

    /** The unit's listener is ours from here on; it forwards every callback to the publisher's. */
    override fun onStart() {
        adObject.get()?.setInterstitialAdUnitListener(internalAdListener)
    }

    override fun onReset() {}

    override fun getAdObject(): Any? = adObject.get()

    override fun stopTracking() {}

    override fun clearData() {}

    /**
     * Also called from show, so later md lookups use the registry's current config.
     */
    private fun loadPrebidConfig() {
        prebidConfig =
            AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as? PrebidInterstitialConfig
    }

    override fun show() {
        super.show()
        loadPrebidConfig()
    }

    /**
     * Extracts the unit's InterstitialEventHandler by reflection to resolve the bid id; when
     * extraction yields null, the AdInfo carries a null bid.
     */
    fun createAdInfo(view : InterstitialAdUnit,orientation:String?,extra:Any?): AdInfo {
        val md = prebidConfig?.getEventHandlerDetails()?.md
        val adObject = ReflectionUtils.extract(
            InterstitialEventHandler::class.java, view,
            md
        )
        val bid = adObject?.let {
            BidIdResolver.resolveBidId(it)
        }
        return AdInfo(
            AdSdk.PREBID,
            view,
            AdFormat.INTERSTITIAL,
            bid)
    }

    fun detachListeners() {}

    fun destroyAd() {}
}
