/*
 * Wraps one AdMob or GAM native ad for the base controller. prepareAd gets the network's native
 * adapter from AdAdapterFactory and takes its data provider and event listener. buildAdInfo wraps
 * the extracted JSON in a report sink.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.UUID
import org.json.JSONObject

/**
 * The controller of an AdMob or GAM native ad, a NativeAd or a custom-format NativeCustomFormatAd (a Prebid ad served as a
 * NativeAd is GAM's): the factory gives the holder of its data; its fields are judged by the block rules and reported in its session.
 */
internal class AdMobNativeAdAdapter(mediationParams: MediationParams) : AdControllerBase<Any>(mediationParams, null) {
    /**
     * Any mediation other than ADMOB is treated as GAM.
     */
    private val adSdk = if (mediationParams.mediation == AdSdk.ADMOB) AdSdk.ADMOB else AdSdk.GAM

    override fun prepareAd(ad: Any) {
        // A null from the factory leaves dataProvider and eventListener as they were.
        AdAdapterFactory.createNativeAdapter(adSdk, unitId, true, ad.javaClass.name, AdInfo(adSdk, ad, AdFormat.NATIVE, unitId), ad, config)?.let {
            dataProvider = it.getDataProvider()
            eventListener = it.getEventListener()
        }
    }

    /**
     * Each call makes a new random session id.
     */
    override fun buildAdInfo(ad: Any, adInfoJson: JSONObject?): AdDataSink =
        AdDataSink(UUID.randomUUID().toString(), eventListener.getAdType()).apply { content = adInfoJson }
}
