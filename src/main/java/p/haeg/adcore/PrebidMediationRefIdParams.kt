package p.haeg.adcore

/**
 * Each id defaults to UNCACHEABLE unless one is given.
 */
data class PrebidMediationRefIdParams(
    val webView: ReflectionId = ReflectionId.UNCACHEABLE,
    val androidDialog: ReflectionId = ReflectionId.UNCACHEABLE,
    val exoPlayer: ReflectionId = ReflectionId.UNCACHEABLE)
