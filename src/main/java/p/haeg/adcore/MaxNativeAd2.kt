/*
 * Adapts a loaded native ad to the BaseNativeAd contract for the APPLOVIN SDK. The ad object is
 * held only weakly, and MaxAd details such as the unit id and size are read from it on demand.
 * Metadata work goes to an AppLovinNativeAdResponse built at construction from the registered
 * APPLOVIN native config. onAdLoaded hands the loaded view to that wrapper, and destroy drops both
 * the reference and the wrapper, after which the id and creative getters return null or empty
 * values.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

class MaxNativeAd2(
    adView: Any,
    private val mediatorExtraData: AdInfo
) : BaseNativeAd() {

    private var adViewRef: WeakReference<Any?>? = WeakReference(adView)
    /**
     * Built during construction, so the registry must already hold an APPLOVIN native config or
     * the non-null cast in createNativeAdapter throws.
     */
    private var nativeAdWrapper: AppLovinNativeAdResponse? =
        AppLovinNativeAdResponse(createNativeAdapter(), mediatorExtraData.getMediatorSdk(), AdFormat.NATIVE, mediatorExtraData.getParam("placement_id"))

    override fun getAdapter(): MetaDataExtractor2<*>? {
        return nativeAdWrapper
    }

    override fun getSdkAdId(): String? {
        return nativeAdWrapper?.getEventId()
    }

    override fun getMediatorName(): String {
        return mediatorExtraData.getMediatorName()
    }

    override fun getAdUnitId(): String {
        return maxAd?.adUnitId ?: ""
    }

    override fun getSdk(): AdSdk {
        return AdSdk.APPLOVIN
    }

    override fun getAdSize(): AdAnalytics {
        // Uses the MaxAd's own width and height when present, otherwise falls back to the default
        // size for the NATIVE format.
        return maxAd?.size?.run {
            AdAnalytics(width, height)
        } ?: AdAnalytics(AdFormat.NATIVE)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.getMediatorSdk()
    }

    /**
     * Null after destroy, after the weak referent is collected, or when the held object is not a
     * MaxAd.
     */
    val maxAd: MaxAd? get() = (adViewRef?.get() as? MaxAd)

    override fun setActivity(activity: Activity) {
    }

    override fun onAdLoaded(adView: Any?) {
        nativeAdWrapper?.extract(WeakReference(adView))
    }

    fun createNativeAdapter(): AbstractNetworkConfig {
        return AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.NATIVE) as AbstractNetworkConfig
    }

    override fun getAdTag(): String? {
        return null
    }

    override fun getAdContainer(): ViewGroup? {
        return null
    }

    override fun getAdLabel(): String? {
        return null
    }

    override fun destroy() {
        adViewRef?.clear()
        adViewRef = null
        mediatorExtraData.clear()
        nativeAdWrapper?.clear()
        nativeAdWrapper = null
    }

    override fun onAdDisplayed() {
    }

    override fun getAdType(): AdFormatType {
        return AdFormatType.NATIVE_AD
    }

    override fun getCreativeId(adContext: Any?): String {
        return nativeAdWrapper?.getCreativeId() ?: ""
    }

    override fun release() {
        nativeAdWrapper?.release()
    }
}
