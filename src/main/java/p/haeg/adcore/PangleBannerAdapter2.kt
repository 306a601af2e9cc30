/*
 * Exposes a Pangle banner, or any ad view held in the mediator's AdInfo, to the SDK's event
 * pipeline. Creative id, JSON data and format detection are delegated to an AdViewCallback. On
 * load, a PAGBannerAd is unwrapped to its banner view and handed to the extractor as a weak
 * reference, and release is passed on to the extractor. Ad unit, mediator and banner analytics are
 * read from the AdInfo.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

internal class PangleBannerAdapter2(
    private val mediatorExtraData: AdInfo,
    private val nativeFormatClass: AdFormatType,
    private val adFormat: AdFormat,
    val metaDataExtractor: AdViewCallback<Any>
) : AdEventListener4() {

    override fun getCreativeId(webView: WebView?): String = metaDataExtractor.getCreativeId().orEmpty()

    /**
     * Checks that the class exists before the is-test, which would otherwise fail when the Pangle
     * SDK is absent.
     */
    fun isPangleBannerAd(view: Any?): Boolean =
        ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && view is PAGBannerAd

    override fun getAdNetwork(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getAdUnitId(): String? = mediatorExtraData.adUnitId

    fun getMediatorName() = mediatorExtraData.getMediatorName()

    fun getMediatorSdk(): AdSdk = mediatorExtraData.getMediatorSdk()

    fun getBannerSize(): AdAnalytics = mediatorExtraData.getAnalytics(AdFormat.BANNER)

    fun getNativeView(): Void? = null
    fun getPlaybackView(): Void? = null
    fun getBottomView(): Void? = null

    fun onActivityCreated(activity: Activity) {}

    fun onStop() {}

    fun pause() {}

    /**
     * An ad view that is already a ViewGroup wins; otherwise only a banner-format PAGBannerAd
     * yields its banner view, and anything else gives null.
     */
    override fun getViewGroup(): ViewGroup? {
        return when {
            mediatorExtraData.getAdView() is ViewGroup ->
                mediatorExtraData.getAdView() as ViewGroup

            adFormat == AdFormat.BANNER && isPangleBannerAd(mediatorExtraData.getAdView()) ->
                (mediatorExtraData.getAdView() as PAGBannerAd).bannerView as? ViewGroup

            else -> null
        }
    }

    /**
     * Synchronized on this instance, so two load callbacks cannot start observing concurrently.
     */
    @Synchronized
    override fun onAdLoaded(view: Any?) {
        val finalView = when {
            adFormat == AdFormat.BANNER && isPangleBannerAd(view) -> {
                (view as PAGBannerAd).bannerView
            }
            else -> view
        }
        // Passes a weak reference, so this call itself does not keep the view alive.
        metaDataExtractor.startObserving(WeakReference(finalView))
    }

    override fun release() {
        metaDataExtractor.release()
    }

    override fun getAdData(ad: Any?) = metaDataExtractor.getJsonData()

    /**
     * VAST only when the resolved format is INTERSTITIAL_VAST; every other format counts as
     * NORMAL.
     */
    override fun getAdType() = if (resolveNativeFormat() == AdFormatType.INTERSTITIAL_VAST) CreativeType.VAST else CreativeType.NORMAL

    override fun getAdIdentifier() = resolveNativeFormat()

    /**
     * For banners and interstitials the extractor's detected format is preferred, and
     * nativeFormatClass is used when it returns null; other formats always use nativeFormatClass.
     */
    fun resolveNativeFormat() : AdFormatType {
        return when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL -> {
                metaDataExtractor.getAdFormat() ?: nativeFormatClass
            }
            else -> {
                nativeFormatClass
            }
        }
    }

}
