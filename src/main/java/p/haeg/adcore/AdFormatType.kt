/*
 * The ad kinds a session reports, each naming a format together with its payload, such as JSON,
 * VAST, HTML or video.
 */
package p.haeg.adcore

/** The kind of ad a session reports, finer than AdFormat. */
enum class AdFormatType {
    INTERSTITIAL_AD_JSON,
    INTERSTITIAL_VAST,
    NATIVE_AD,
    NATIVE_BANNER_AD,
    NATIVE_CUSTOM_TEMPLATE_AD,
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO,
    NATIVE_VAST,
    REWARDED_AD_VAST,
    REWARDED_INTERSTITIAL_AD_HTML,
    UNIFIED_NATIVE_AD_WITH_VIDEO,
}
