/*
 * Holds three reflection ids, each defaulting to ReflectionId.UNCACHEABLE when omitted.
 */
package p.haeg.adcore

data class PrebidMediationRefIdParams(
    val webViewRefId: ReflectionId = ReflectionId.UNCACHEABLE,
    val androidDialogRefId: ReflectionId = ReflectionId.UNCACHEABLE,
    val exoPlayerRefId: ReflectionId = ReflectionId.UNCACHEABLE)
