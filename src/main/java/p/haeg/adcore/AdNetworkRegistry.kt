/*
 * A process-wide registry of the SDK config's shared settings. refresh re-reads the two values it
 * caches and drops the parsed per-network configs; the other getters read RemoteConfig on every
 * call. getAdNetworkConfig parses a network's config for one format on first request and caches
 * it. findAdSdk maps a mediation adapter's class name to a network.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/** The feature flags of the SDK config that apply to every network, read again on refresh(). */
class AdNetworkRegistry private constructor() {
    /**
     * Volatile, so a refresh on one thread is seen by readers on other threads without locking.
     */
    @Volatile
    private var autoPlayFlag = false
    @Volatile
    private var interstitialTimeLimit = 0L
    /**
     * Keyed by network and format and cleared by refresh; null results are never stored.
     */
    private val adNetworkConfigs = ConcurrentHashMap<Pair<AdSdk, AdFormat>, Any>()

    /**
     * Clearing first means configs parsed from the old settings are not returned after this call.
     */
    fun refresh() {
        adNetworkConfigs.clear()
        val config = RemoteConfig.sdkConfig
        autoPlayFlag = config.isApsEnabled()
        // 0 when fcs is off, which also turns isForceCloseEnabled false.
        interstitialTimeLimit = if (config.isFcsEnabled()) config.getFcsTimeout() else 0L
    }

    fun getAutoPlayFlag(): Boolean = autoPlayFlag

    /** Seconds a full-screen ad may stay; 0 when force-close is off. */
    fun getInterstitialTimeLimit(): Long = interstitialTimeLimit

    /** The abnormal-ads feature ("f"."ana" of the SDK config): on or off, and how many ads of one creative are kept. */
    fun isAbNormalAdsEnabled(): Boolean = RemoteConfig.sdkConfig.isAnalyticsEnabled()

    /** The version of the network's SDK found in the app; empty when it was not found. */
    fun getAdapterVersion(adSdk: AdSdk): String = AdapterCompatible.integratedAdapters[adSdk].orEmpty()

    fun getMaxAdsPerCreative(): Int = RemoteConfig.sdkConfig.getAnalyticsLimit()

    /** Milliseconds after which a creative that reached its maximum is counted from 0 again. */
    fun getAdCountResetInterval(): Long = RemoteConfig.sdkConfigProvider.getLong("abn_reset_time", 86_400_000L)

    /**
     * Needs a positive timeout; a zero or negative value from the config counts as off.
     */
    fun isForceCloseEnabled(): Boolean = interstitialTimeLimit > 0

    /** The server's limit is the least time a full-screen ad gets before it is closed. */
    fun minForceCloseDuration(): Long = interstitialTimeLimit

    /** How many of the last polling durations a DynamicPoller keeps ("phs" of the SDK config). */
    fun getPollingHistorySize(): Int = RemoteConfig.sdkConfigProvider.getInt("phs", 10)

    /**
     * The config of one network's ads of one format, parsed from that network's entry of the SDK
     * config ("adSdks".<network>) and kept until the next refresh; null where no adapter reads one.
     */
    fun getAdNetworkConfig(sdkName: AdSdk, adFormat: AdFormat): Any? {
        // A cache hit returns at once, without reading the config.
        adNetworkConfigs[sdkName to adFormat]?.let { return it }
        // A missing entry still yields a config built from an empty object, except where the
        // branches below return null.
        val json = RemoteConfig.sdkConfig.getAdSdkJson(sdkName) ?: org.json.JSONObject()
        // Prebid is decided by the network first. Its interstitial gets PrebidInterstitialConfig,
        // and every other Prebid format gets a generic config keyed by the lowercased format name,
        // such as "banner" for BANNER.
        val config: Any = if (sdkName == AdSdk.PREBID && adFormat == AdFormat.INTERSTITIAL) PrebidInterstitialConfig(json) else if (sdkName == AdSdk.PREBID) object : AbstractNetworkConfig(json, adFormat.name.lowercase()) {} else when (adFormat) {
            AdFormat.BANNER -> when (sdkName) {
                AdSdk.PANGLE -> BannerConfig(json)
                AdSdk.FACEBOOK -> FacebookBannerConfig(json)
                AdSdk.CHARTBOOST -> ChartboostConfig(json)
                AdSdk.APPLOVIN, AdSdk.MAX -> BannerAdConfig(json)
                AdSdk.UNITY -> UnityInterstitialReflectionConfig(json, "banner")
                AdSdk.GAM -> GamManager(json)
                else -> AdNetworkBannerConfig(json)
            }
            // Only Unity, Mintegral, Pangle and AppLovin get their own interstitial configs; every
            // other network gets InterstitialConfig2.
            AdFormat.INTERSTITIAL -> if (sdkName == AdSdk.UNITY) UnityInterstitialReflectionConfig(json, "interstitial") else if (sdkName == AdSdk.MINTEGRAL) MintegralConfig(json, "interstitial") else if (sdkName == AdSdk.PANGLE) BaseAdNetworkDetails(json, "interstitial") else if (sdkName == AdSdk.APPLOVIN) ApplovinInterstitialNetworkAdapter(json) else InterstitialConfig2(json)
            // Only the listed networks have rewarded configs. Any other network returns null
            // without caching, so it is looked up again on every call.
            AdFormat.REWARDED -> when (sdkName) {
                AdSdk.ADCOLONY -> AdColonyRewardedConfig(json)
                AdSdk.UNITY -> UnityInterstitialReflectionConfig(json, "rewarded")
                AdSdk.PANGLE -> BaseAdNetworkDetails(json, "rewarded")
                AdSdk.MINTEGRAL -> MintegralConfig(json, "rewarded")
                AdSdk.CHARTBOOST -> AdFormatConfig(json, "rewarded")
                AdSdk.APPLOVIN -> ApplovinInterstitialNetworkAdapter(json, "rewarded")
                else -> return null
            }
            // One class serves every network; GAM gets its own reflection id, and every other
            // network gets AdMob's.
            AdFormat.REWARDED_INTERSTITIAL -> RewardedInterstitialConfig(
                json,
                if (sdkName == AdSdk.GAM) ReflectionId.GAM_REWARDED_INTERSTITIAL_JSON else ReflectionId.ADMOB_REWARDED_INTERSTITIAL_JSON,
            )
            // MaxNativeAd2 reads AppLovin native responses along the "raw" path of AbstractNetworkConfig.
            AdFormat.NATIVE -> if (sdkName == AdSdk.APPLOVIN) object : AbstractNetworkConfig(json, "native") {} else NativeAdNetworkConfig(json)
        }
        // getOrPut on a ConcurrentHashMap puts only if absent, so when two threads parse at once,
        // both get the config stored first.
        return adNetworkConfigs.getOrPut(sdkName to adFormat) { config }
    }

    /** A network is supported when the SDK config has its entry ("adSdks".<network>). */
    fun isAdNetworkSupported(adSdk: AdSdk): Boolean = RemoteConfig.sdkConfig.getAdSdkJson(adSdk) != null

    /** The factory builds a network's adapter only when the SDK config has the network's entry. */
    fun isAdapterAvailable(adSdk: AdSdk): Boolean = isAdNetworkSupported(adSdk)

    /** Whether the SDK setup found any network SDK in the app. */
    fun isAdapterLoaded(): Boolean = AdapterCompatible.integratedAdapters.isNotEmpty()

    /**
     * The network that served an ad of [adLibSdk], told by the class name of the mediation adapter
     * that loaded it ("...FacebookMediationAdapter" is FACEBOOK, Google's own adapters are the ad
     * library's AdMob or GAM); NONE when no network matches.
     */
    fun findAdSdk(adLibSdk: AdSdk, adapterName: String?, adFormat: AdFormat): AdSdk {
        // Only the simple class name counts, lowercased: "a.b.GoogleAdManagerX" becomes
        // "googleadmanagerx". A null name gives NONE.
        val name = adapterName?.substringAfterLast('.')?.lowercase() ?: return AdSdk.NONE
        // googleadmanager is tested before google because it contains it. Any other network
        // matches by the first enum constant, in declaration order, whose lowercase name appears
        // in the class name.
        val adSdk = when {
            "googleadmanager" in name -> AdSdk.GAM
            "google" in name -> AdSdk.ADMOB
            else -> AdSdk.entries.firstOrNull { it != AdSdk.NONE && it.lowerCaseName in name } ?: AdSdk.NONE
        }
        val google = setOf(AdSdk.ADMOB, AdSdk.GAM)
        // When both sides are Google's, the ad library's own SDK wins: the example above with
        // adLibSdk ADMOB gives ADMOB, not GAM.
        return if (adSdk in google && adLibSdk in google) adLibSdk else adSdk
    }

    /** The pattern of Play Store links ("psp" of the SDK config); null when not set. */
    fun getPlayStorePattern(): Pattern? =
        RemoteConfig.sdkConfigProvider.getString("psp").takeIf { it.isNotEmpty() }?.let { Pattern.compile(it) }

    companion object {
        /**
         * lazy is synchronized by default, so only one instance is made even when the first calls
         * race.
         */
        private val shared by lazy { AdNetworkRegistry() }

        @JvmStatic
        fun getInstance(): AdNetworkRegistry = shared
    }
}
