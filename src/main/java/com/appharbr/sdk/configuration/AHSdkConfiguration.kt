/*
 * Settings are gathered on Builder and read through the built object. The scalar settings are
 * copied at build time. getAdSdks and getAdUnitsPerSdk, however, read the builder's set and map on
 * every call, so changes made to the builder after build still show through them.
 */
package com.appharbr.sdk.configuration

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** What the publisher sets at initialisation: the API key, debug options, muting and time limits. */
class AHSdkConfiguration private constructor(private val builder: Builder) {
    val apiKey: String = builder.apiKey
    val debug: AHSdkDebug? = builder.debug
    val isPublisherMuted: Boolean = builder.muteAd
    /** Seconds a full-screen ad may stay; 0 leaves the SDK's own limit. */
    val interstitialTimeout: Long = builder.interstitialTimeLimit

    fun getSdkDebug(): AHSdkDebug? = debug

    /** The networks whose ads are verified: every network unless the app names some. */
    fun getAdSdks(): Collection<AdSdk> = builder.adSdks.ifEmpty { AdSdk.entries }

    /** The ad units the app names per network and format: a listed ad unit tells which network serves it. */
    fun getAdUnitsPerSdk(): Map<AdSdk, Map<AdFormat, List<String>>> = builder.adUnits

    /** Force close: the app's time limit in seconds, for the full-screen formats of every network (an empty list). */
    fun forceCloseDuration(): Long = interstitialTimeout

    /**
     * A fixed list of the three full-screen formats, whatever the settings are.
     */
    fun forceCloseAdFormats(): List<AdFormat> = listOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL)

    fun forceCloseAdSdks(): List<AdSdk> = emptyList()

    class Builder(internal val apiKey: String) {
        internal var debug: AHSdkDebug? = null
        internal var muteAd = false
        internal var interstitialTimeLimit = 0L
        // Stays empty unless withAdSdks is called, and getAdSdks then reports every AdSdk entry.
        // Because it is a set, repeated networks count once and separate calls add up.
        internal val adSdks = mutableSetOf<AdSdk>()
        internal val adUnits = mutableMapOf<AdSdk, MutableMap<AdFormat, List<String>>>()

        fun withDebugConfig(debug: AHSdkDebug?): Builder = apply { this.debug = debug }
        fun withMuteAd(mute: Boolean): Builder = apply { muteAd = mute }
        // Widened to Long without a range check, so 0 or a negative value is stored as given.
        fun withInterstitialAdTimeLimit(seconds: Int): Builder = apply { interstitialTimeLimit = seconds.toLong() }
        fun withAdSdks(vararg sdks: AdSdk): Builder = apply { adSdks.addAll(sdks) }
        // Creates the per-network map on first use. A second call for the same network and format
        // replaces the earlier list.
        fun withAdUnits(adSdk: AdSdk, adFormat: AdFormat, vararg adUnitIds: String): Builder =
            apply { adUnits.getOrPut(adSdk) { mutableMapOf() }[adFormat] = adUnitIds.toList() }
        fun build(): AHSdkConfiguration = AHSdkConfiguration(this)
    }
}
