/*
 * Abstract contract for a native ad. AdapterInfo turns it into an AdDataInfo listener by passing
 * on its ids, tag, type and extractor, along with onAdLoaded and release.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk

/**
 * One network's native ad as the native controllers read it: its ids, size and the extractor
 * (getAdapter) that holds the data taken from the ad once it has loaded (onAdLoaded).
 */
abstract class BaseNativeAd {

    abstract fun getAdapter(): MetaDataExtractor2<*>?

    abstract fun getSdkAdId(): String?

    abstract fun getMediatorName(): String

    abstract fun getAdUnitId(): String

    abstract fun getSdk(): AdSdk

    abstract fun getAdSize(): AdAnalytics

    abstract fun getMediatorSdk(): AdSdk?

    abstract fun setActivity(activity: Activity)

    /**
     * AdapterInfo's listener calls this after storing the ad, so getCreativeId can later be given
     * the same object.
     */
    abstract fun onAdLoaded(adView: Any?)

    abstract fun getAdTag(): String?

    abstract fun getAdContainer(): ViewGroup?

    abstract fun getAdLabel(): String?

    abstract fun destroy()

    abstract fun onAdDisplayed()

    abstract fun getAdType(): AdFormatType

    /**
     * Gets the ad object that AdapterInfo's listener stored, which is null before load.
     */
    abstract fun getCreativeId(adContext: Any?): String

    abstract fun release()
}
