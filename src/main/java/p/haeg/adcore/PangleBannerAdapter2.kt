package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

internal class PangleBannerAdapter2(
    private val mediatorExtraData: AdInfo,
    private val nativeFormatClass: AdFormatType,
    private val adFormat: AdFormat,
    override val metaDataExtractor: AdViewCallback<Any>
) : AdPlayerBase(), AdEventListener4 {

    override fun getCreativeId(view: Any?): String = metaDataExtractor.creativeId

    /**
     * The class-availability check runs first, so the PAGBannerAd type test is reached only when
     * that class can be loaded.
     */
    fun isPangleBannerAd(view: Any?): Boolean =
        ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && view is PAGBannerAd

    override fun getSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getMediatorName() = mediatorExtraData.mediatorName

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getBannerSize(): AdAnalytics = mediatorExtraData.getAdSize(AdFormat.BANNER)

    override fun getNativeView(): Void? = null
    override fun getPlaybackView(): Void? = null
    override fun getBottomView(): Void? = null

    override fun onActivityCreated(activity: Activity) {}

    override fun onStop() {}

    override fun pause() {}

    /**
     * A ViewGroup ad view is returned as is. A Pangle banner gives its bannerView only when that
     * is a ViewGroup. Anything else gives null.
     */
    override fun getAdContainer(): ViewGroup? {
        return when {
            mediatorExtraData.adView is ViewGroup ->
                mediatorExtraData.adView as ViewGroup

            adFormat == AdFormat.BANNER && isPangleBannerAd(mediatorExtraData.adView) ->
                (mediatorExtraData.adView as PAGBannerAd).bannerView as? ViewGroup

            else -> null
        }
    }

    @Synchronized
    override fun onAdLoaded(view: Any?) {
        // For banners the inner bannerView is observed, not the PAGBannerAd wrapper. Any other
        // view, including null, is observed as given.
        val finalView = when {
            adFormat == AdFormat.BANNER && isPangleBannerAd(view) -> {
                (view as PAGBannerAd).bannerView
            }
            else -> view
        }
        // Only a weak reference is handed over, so observing does not keep the ad view alive.
        metaDataExtractor.startObserving(WeakReference(finalView))
    }

    override fun release() {
        metaDataExtractor.release()
    }

    /**
     * Banner and interstitial take the format type from the extractor. Every other format uses the
     * type passed at construction.
     */
    override fun resolveNativeFormat() : AdFormatType {
        return when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL -> {
                metaDataExtractor.adFormat
            }
            else -> {
                nativeFormatClass
            }
        }
    }

}
