package p.haeg.adcore

/**
 * Base adapter used by AppHarbr-facing transformed ad instances for lifecycle and WebView helpers.
 *
 * @property adNetworkParams network parameters shared by the adapter and transformers
 * @property features companion module state for the adapter
 */
abstract class BaseAdAdapter(
    val adNetworkParams: AdNetworkParams,
    val features: FeatureManager,
) : AdEventListener2 {
    open fun init() {}

    val cache = WebViewExtractor()

    /**
     * True if at least one name is an available class. A null or empty list gives false.
     */
    fun anyValidKey(values: List<String>?): Boolean =
        values?.any { value -> ClassUtils.isClassAvailable(value) } ?: false

    var eventBus: EventBus = adNetworkParams.eventBus
        private set

    /**
     * Loaded and displayed both report consumption first, then publish on the adapter's bus.
     */
    override fun onAdLoaded(adObject: Any?) {
        reportConsumed(adNetworkParams.mediatorExtraData.getAd())
        eventBus.publish(AdEvent.ON_AD_LOADED, adObject)
    }
    override fun onAdDisplayed(adObject: Any?) {
        reportConsumed(adNetworkParams.mediatorExtraData.getAd())
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adObject)
    }

    override fun onAdClicked() { eventBus.publish(AdEvent.ON_AD_CLICKED, true) }

    override fun onAdClosed() { eventBus.publish(AdEvent.ON_AD_CLOSED, null) }

    /**
     * Consumption goes to the global SdkState bus, not this adapter's bus, and only for ads
     * the registry reports as resumed.
     */
    fun reportConsumed(obj: Any?) {
        if (AdLifecycleRegistry.isAdResumed(obj)) {
            SdkState.eventBus.publish(AdEvent.ON_USER_CONSUMED, obj)
        }
    }

    /**
     * Releases companion modules and ad object state owned by this adapter.
     */
    override fun release() {
        // Params are destroyed first, then WebView extraction is cancelled, then features are
        // released.
        adNetworkParams.destroy()
        cache.cancelExtraction()
        features.releaseFeatures()
    }
}
