package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Values shared by an ad network adapter.
 *
 * @param adView - Ad object; only a weak reference to it is kept.
 */
class AdNetworkParams(
    val eventsBridge: EventsBridge,
    val mediatorExtraData: AdInfo,
    adView: Any?,
    val eventBus: EventBus,
    val ahListener: AHListener? = null,
    val adEventsHolder: AdLifecycleObserver? = null,
    val adContainer: ViewGroup? = null,
    var metaDataExtractor: MetaDataExtractor2<*>? = null,
    val adData: AdConfig? = null,
) {
    /**
     * Each instance gets its own scope; destroy cancels it.
     */
    val scope: CoroutineScope = AdScopeProvider.getScope()
    /**
     * Only a weak reference is held, so adView reads null once the ad object is collected.
     */
    private var adViewRef: WeakReference<Any?> = WeakReference(adView)
    var extraId = ""

    val adView: Any?
        get() = adViewRef.get()

    fun hasAdData(): Boolean = adData != null

    /** The in-app bidding data holds a bid for this ad's format and unit: its bidder's adapter verifies the ad. */
    fun hasDynamicAdapter(): Boolean = AdRequestKeyResolver.resolveFromRequest(this) != null
    fun setAdView(adView: Any) {
        this.adViewRef = WeakReference(adView)
    }

    /**
     * After this, adView reads null, metaDataExtractor is null and the scope accepts no new work.
     */
    fun destroy() {
        mediatorExtraData.clear()
        adViewRef.clear()
        adEventsHolder?.release()
        metaDataExtractor = null
        scope.cancel()
    }
}
