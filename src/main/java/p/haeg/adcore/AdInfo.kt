package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What the SDK knows of one ad: the network that serves it, its format and ad unit, the ad object
 * (held weakly) and the creative id once found.
 */
class AdInfo(
    var adSdk: AdSdk,
    adObject: Any?,
    var adFormat: AdFormat,
    var adUnitId: String?,
) {
    private var adRef: WeakReference<Any?> = WeakReference(adObject)
    var creativeId: String? = null

    val adObject: Any? get() = adRef.get()

    fun getAd(): Any? = adRef.get()

    fun clear() {
        adRef.clear()
    }
}
