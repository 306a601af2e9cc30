/*
 * For example, SDK_ANR is sampled under the key sdk_anr.
 */
package p.haeg.adcore

/** The level of an event sent to the backend; its lower-case name keys the sampling rates. */
enum class LogLevel {
    DEBUG,
    AD_NETWORK_NOT_SUPPORTED,
    PIMP,
    SDK_EXCEPTION,
    SDK_ANR,
    APP_ANR,
    FILE_CORRUPTED,
    WEBVIEW_MISSING
}
