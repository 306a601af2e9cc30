/*
 * Holds one mediated ad's SDK, event bridge, ad object, listeners and unit id. adFormat and
 * unitParams start null and stay out of equals, hashCode and copy.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener

data class MediationParams(
    val mediation: AdSdk,
    val internalEventsBridge: EventsBridge,
    var adObject: Any,
    val inAppBidding: AdConfig?,
    var adListener: Any?,
    val publisherEvents: AHListener?,
    var mediationUnitId: String?
) {
    var unitParams: InterstitialAdType? = null
    var adFormat: AdFormat? = null
}
