package p.haeg.adcore

/** The feature flags of the SDK config that apply to every network, read again on refresh(). */
class AdNetworkRegistry private constructor() {
    @Volatile
    private var autoPlayFlag = false
    @Volatile
    private var interstitialTimeLimit = 0L

    fun refresh() {
        val config = RemoteConfig.sdkConfig
        autoPlayFlag = config.isApsEnabled()
        interstitialTimeLimit = if (config.isFcsEnabled()) config.getFcsTimeout() else 0L
    }

    fun getAutoPlayFlag(): Boolean = autoPlayFlag

    /** Seconds a full-screen ad may stay; 0 when force-close is off. */
    fun getInterstitialTimeLimit(): Long = interstitialTimeLimit

    companion object {
        private val shared by lazy { AdNetworkRegistry() }

        @JvmStatic
        fun getInstance(): AdNetworkRegistry = shared
    }
}
