/*
 * Tracks which ad SDKs are installed and their versions, and checks them against a JSON support
 * table to find adapter mismatches. configure() clears state but keeps a pending listener, probes
 * for installed SDKs, and parses the table unless the gate on the production config and mediation
 * integration skips it. Parsing groups the rows per SDK by normalized host SDK version, collects
 * the SDKs without a complete adapter, and hands them once to the mismatch listener. That listener
 * is then cleared. Setting a listener re-parses the stored JSON, so it still receives results
 * after configure() has run.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdapterMismatchInfo
import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.configuration.model.SdkVersionSupport
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.chartboost.sdk.Chartboost
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.TreeMap
import org.json.JSONObject

object SdkVersionRegistry {
    /**
     * A TreeMap keyed by AdSdk keeps the entries in enum order. detectInstalledSdks() and
     * setVersion() fill it.
     */
    internal val sdkVersions = TreeMap<AdSdk, String>()
    private var configJson: JSONObject? = null
    private var mismatchListener: AdapterMismatchListener? = null

    fun configure(json: JSONObject?, debug: Boolean) {
        // Clearing first drops any versions left from an earlier call; a pending mismatch
        // listener is kept.
        val pendingListener = mismatchListener
        reset()
        mismatchListener = pendingListener
        configJson = json
        detectInstalledSdks()
        // Outside debug mode the support table is only evaluated when mediation is integrated
        if (isProductionConfig && !isMediationIntegrated) return
        parseSdkSupport(json, debug)
    }

    private fun detectInstalledSdks() {
        // Several SDKs share a probe class: ADMOB and GAM share one, and APPLOVIN and MAX share
        // one. A single present class therefore registers both SDKs, each through its own
        // getVersion branch.
        val map = mapOf(
            AdSdk.ADCOLONY to "com.adcolony.sdk.AdColony",
            AdSdk.ADMOB to "com.google.android.gms.ads.MobileAds",
            AdSdk.APPODEAL to "com.appodeal.ads.Appodeal",
            AdSdk.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
            AdSdk.CHARTBOOST to "com.chartboost.sdk.Chartboost",
            AdSdk.FACEBOOK to "com.facebook.ads.BuildConfig",
            AdSdk.FYBER to "com.fyber.inneractive.sdk.external.InneractiveAdManager",
            AdSdk.GAM to "com.google.android.gms.ads.MobileAds",
            AdSdk.INMOBI to "com.inmobi.sdk.InMobiSdk",
            AdSdk.MAX to "com.applovin.sdk.AppLovinSdk",
            AdSdk.MINTEGRAL to "com.mbridge.msdk.out.MBConfiguration",
            AdSdk.VUNGLE to "com.vungle.warren.BuildConfig",
            AdSdk.XMEDIATOR to "com.etermax.xmediator.core.BuildConfig",
            AdSdk.PREBID to "org.prebid.mobile.core.BuildConfig",
            AdSdk.PANGLE to "com.bytedance.sdk.openadsdk.BuildConfig",
            AdSdk.NIMBUS to "com.adsbynimbus.Nimbus",
        )
        map.entries.forEach {
            if (ClassUtils.isClassAvailable(it.value)) {
                sdkVersions[it.key] = getVersion(it.key)
            }
        }
    }

    /**
     * This is true only when a configuration exists and its debug flag is explicitly false. A
     * missing configuration gives false, so configure() parses the table.
     */
    internal val isProductionConfig: Boolean
        get() = SdkState.getSdkConfiguration()?.getSdkDebug()?.isDebug == false

    private val isMediationIntegrated: Boolean
        get() = AppHarbr.useAsDirectMediation()?.isMediationIntegrated() == true

    private fun reset() {
        mismatchListener = null
        configJson = null
        sdkVersions.clear()
    }

    private fun parseSdkSupport(nativeAdSupport: JSONObject?, debug: Boolean) {
        // A null or empty table leaves the listener uncalled and prints no debug table.
        val nativeAdSupport = nativeAdSupport ?: return
        if (nativeAdSupport.length() < 1) return
        val supportMap = mutableMapOf<AdSdk, TreeMap<Int, SdkVersionSupport>>()

        nativeAdSupport.keys().forEach { key ->
            val adSdk = AdSdk.valueFrom(key)
            if (adSdk == AdSdk.NONE) return@forEach
            // Each recognized key gets an empty map before its array is checked. An SDK whose
            // array is missing or starts with null keeps an empty map, and collectMismatches()
            // reports nothing for it.
            supportMap[adSdk] = TreeMap()
            val jsonArray = nativeAdSupport.optJSONArray(key) ?: return@forEach
            if (jsonArray.isNull(0)) return@forEach
            val minAdNetworkVersion = jsonArray.optJSONObject(0).optString("ad_ver", "")
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i) ?: break
                val adNetworkVersion = item.optString("ad_ver", "")
                val appHarbrSdkVersion = item.optString("sdk_ver", "")
                val normalizedSdkVersion = ClassUtils.parseVersionCode(appHarbrSdkVersion).toInt()
                // A support entry is created only for an installed SDK, that is, one with a
                // detected version, and only once per normalized host version. Rows for an
                // uninstalled SDK therefore add nothing.
                if (supportMap[adSdk]?.containsKey(normalizedSdkVersion) == false) {
                    val removeSdkVersion = sdkVersions[adSdk]
                    removeSdkVersion?.let {
                        supportMap[adSdk]?.set(
                            normalizedSdkVersion,
                            SdkVersionSupport(adSdk, it, appHarbrSdkVersion, minAdNetworkVersion)
                        )
                    }
                }
                // Every row whose host version maps to an existing entry widens that entry's min
                // and max versions, including the row that created the entry.
                val supToUpdate = supportMap[adSdk]?.get(normalizedSdkVersion)
                supToUpdate?.updateMinMaxVersions(appHarbrSdkVersion, adNetworkVersion)
            }
        }
        val adMismatchInfoMap = collectMismatches(supportMap)
        printDebugTable(sdkVersions, supportMap, adMismatchInfoMap, debug)
    }

    /**
     * Some branches return the live version from the SDK, and others return fixed literal strings.
     * Any SDK not listed gets an empty string.
     */
    private fun getVersion(sdk: AdSdk): String = when (sdk) {
        AdSdk.ADCOLONY -> "4.8.0"
        AdSdk.ADMOB -> getMobileAdsVersion()
        AdSdk.APPLOVIN -> AppLovinSdk.VERSION
        AdSdk.CHARTBOOST -> Chartboost.getSDKVersion()
        AdSdk.FACEBOOK -> "6.15.0"
        AdSdk.FYBER -> InneractiveAdManager.getVersion()
        AdSdk.GAM -> getMobileAdsVersion()
        AdSdk.INMOBI -> InMobiSdk.getVersion()
        AdSdk.IRONSOURCE -> IronSourceUtils.getSDKVersion()
        AdSdk.MAX -> AppLovinSdk.VERSION
        AdSdk.MINTEGRAL -> getMalVersion()
        AdSdk.UNITY -> "3.7.5"
        AdSdk.VUNGLE -> "6.12.1"
        AdSdk.XMEDIATOR -> "1.3.0"
        AdSdk.PREBID -> "2.1.4"
        AdSdk.PANGLE -> "5.3.0.4"
        AdSdk.NIMBUS -> "2.4.1"
        else -> ""
    }

    private fun collectMismatches(supportMap: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>): MutableMap<AdSdk, AdapterMismatchInfo> {
        val adapterMismatchInfoMap = mutableMapOf<AdSdk, AdapterMismatchInfo>()
        for (entry in supportMap) {
            // If any host version has a complete adapter, the SDK is skipped entirely. Otherwise,
            // lastEntry() picks the highest normalized version because the TreeMap sorts its keys
            // in ascending order.
            val completeMismatches = entry.value.filter {
                it.value.adapterStatus == AdapterStatus.COMPLETE
            }
            if (completeMismatches.isNotEmpty()) {
                continue
            }

            // Without a complete adapter, report the mismatch of the highest SDK version
            entry.value.lastEntry()?.value?.adapterMismatchInfo?.let {
                adapterMismatchInfoMap[entry.key] = it
            }
        }
        // The listener is notified once and then dropped, so later parses do not notify it again.
        mismatchListener?.onAdapterMismatchDone(adapterMismatchInfoMap)
        mismatchListener = null
        return adapterMismatchInfoMap
    }

    fun setAdapterMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        this.mismatchListener = adapterMismatchListener
        // This re-parse runs with debug false and skips the production and mediation gate, so the
        // new listener gets results from the stored JSON.
        parseSdkSupport(configJson, false)
    }

    fun setVersion(adSdk: AdSdk, version: String) {
        sdkVersions[adSdk] = version
    }

    /**
     * A version recorded here takes priority, and the SDK's own version field is used only when
     * nothing was recorded.
     */
    fun getSdkVersion(adSdk: AdSdk): String = sdkVersions[adSdk] ?: adSdk.version

    /**
     * When the class is present, the live SDK version is used; otherwise a fixed string is
     * returned.
     */
    fun getAppLovinVersion(): String = if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
        AppLovinSdk.VERSION
    } else {
        "11.11.3"
    }

    fun getMobileAdsVersion(): String =
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.VersionInfo")) {
            MobileAds.getVersion().toString()
        } else {
            "22.4.0"
        }

    fun getMalVersion(): String {
        var normalizedMalVersion = "MAL_16.5.21"
        // The version is the part after the first underscore. If splitting fails, the result is
        // "0".
        try {
            if (normalizedMalVersion.contains("_")) {
                normalizedMalVersion = normalizedMalVersion.split("_")[1]
            }
        } catch (e: Exception) {
            normalizedMalVersion = "0"
        }
        return normalizedMalVersion
    }
}
