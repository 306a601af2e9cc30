/*
 * Wraps a Prebid BannerView so the SDK sees its load and display events before the publisher does.
 * A listener of its own is created at construction and installed on the banner in onReset. onStart
 * reads the publisher's listener out of the banner by reflection, so every callback can be
 * forwarded to it. When a banner loads, handleLoadedBanner either hands an embedded banner to
 * GamBannerPlayer or builds a banner adapter for it, and then passes the load on to the publisher.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

internal class PrebidBannerAdapter4(private val mediationParams: MediationParams) : AdAdapterBase<BannerView>(mediationParams) {

    /**
     * lateinit, set by createInternalListener in init, which is why onReset still checks
     * isInitialized.
     */
    private lateinit var internalAdListener: BannerViewListener
    /**
     * Null when the reflective lookup fails or finds no BannerViewListener; then callbacks reach
     * only the SDK side.
     */
    private var publisherListener: BannerViewListener? = null

    init {
        createInternalListener()
        initAd()
    }

    override fun onStart() {
        try {
            adObject.get()?.let {
                @Suppress("UNCHECKED_CAST")
                publisherListener = ActivityTracker.getFieldValue(it, ActivityTracker.findFieldByTypeName(it.javaClass, "BannerViewListener")) as? BannerViewListener
            }
        } catch (e: Exception) {
            Logger2.logError("Missing Prebid BannerViewListener", true)
            Logger2.logException(e)
        }
    }

    override fun onReset() {
        if (::internalAdListener.isInitialized) {
            // Replaces the banner's listener, so events reach the publisher only through the
            // forwarding below.
            adObject.get()?.setBannerListener(internalAdListener)
        }
    }

    private fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdLoaded(bannerView: BannerView) {
                // The publisher's onAdLoaded is called from handleLoadedBanner, once the banner is
                // inspected.
                handleLoadedBanner(bannerView)
            }

            override fun onAdFailed(bannerView: BannerView, error: AdException) {
                // Failures, clicks and closes are forwarded unchanged, with no SDK handling.
                publisherListener?.onAdFailed(bannerView, error)
            }

            override fun onAdClicked(bannerView: BannerView) {
                publisherListener?.onAdClicked(bannerView)
            }

            override fun onAdClosed(bannerView: BannerView) {
                publisherListener?.onAdClosed(bannerView)
            }

            override fun onAdDisplayed(bannerView: BannerView) {
                // adapter is set only in bindAdHandler, so before a bound load only the publisher
                // hears of the display.
                adapter?.onAdDisplayed(bannerView)
                publisherListener?.onAdDisplayed(bannerView)
            }
        }
    }

    fun getInternalListener(): BannerViewListener {
        return internalAdListener
    }

    /**
     * waterfallData is ignored, and a null creativeId is kept as null.
     */
    fun createAdBridge(adObject: BannerView, creativeId: String?, waterfallData : Any?) = AdInfo(AdSdk.PREBID, adObject, AdFormat.BANNER, creativeId)

    fun handleLoadedBanner(loadedAdObject: Any?) {
        // A null object ends here, before the publisher's onAdLoaded.
        if (loadedAdObject == null) {
            return
        }

        fun bindAdHandler(loadedBannerView: BannerView, bannerHandler: BannerEventHandler) {
            // The creative id is the winning bid's crid, which is null when there is no winning
            // bid.
            val adInfo = createAdBridge(loadedBannerView, loadedBannerView.bidResponse.winningBid?.crid, null).apply {
                adAnalytics = (
                    AdAnalytics(
                        AdFormat.BANNER,
                        loadedBannerView.bidResponse.adUnitConfiguration.sizes.first().width,
                        loadedBannerView.bidResponse.adUnitConfiguration.sizes.first().height
                    )
                )
            }
            val params = AdNetworkParams(
                reporter,
                adInfo,
                loadedBannerView,
                eventDispatcher,
                listener,
                null,
                null,
                null,
                config
            )
            // The new adapter is told of the load right away; when the factory returns null,
            // adapter becomes null.
            adapter = AdAdapterFactory.createBannerAdapter(AdSdk.PREBID, params).apply {
                this?.onAdLoaded(loadedBannerView)
            }
        }

        // Searches one level into the loaded object for a BannerEventHandler and uses the first
        // one found.
        ReflectionUtils.collectInstances(BannerEventHandler::class.java, loadedAdObject, 1).firstOrNull()?.let {
            ActivityTracker.findField(it.javaClass, "embeddedBanner")?.let { embeddedBannerField ->
                embeddedBannerField.isAccessible = true
                // A non-null embeddedBanner goes to GamBannerPlayer and no Prebid adapter is
                // bound; a null value binds this banner instead.
                embeddedBannerField.get(it)?.let { embeddedBanner ->
                    GamBannerPlayer(mediationParams).onLoadAdResult(embeddedBanner)
                } ?: run {
                    bindAdHandler(loadedAdObject as BannerView, it)
                }
            }
        }
        // This runs on every path, also when no handler or embeddedBanner field is found.
        publisherListener?.onAdLoaded(loadedAdObject as BannerView)
    }

    override fun getAdObject(): Any? = adObject.get()

    /**
     * Tracking and data clearing are left empty here.
     */
    override fun stopTracking() {}

    override fun clearData() {}
}
