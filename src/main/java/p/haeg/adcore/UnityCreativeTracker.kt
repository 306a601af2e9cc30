/*
 * extract scans the ad object's strings for URLs at the configured depth, looks among those
 * candidates for the cid key, and keeps the cid until refresh or release clears it. getCreativeId
 * and getAdId shape the raw values with the config's regular expressions. Example: with a cid of
 * x?cid=42&y and a pattern cid=\d+, the match is cid=42 and the creative id is 42.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Reads a Unity banner's cid among the URLs its ad object keeps, and its ad tag, along the paths of
 * the SDK config (adSdks.unity.banner.obj/cid/tag); the creative id is the cid's value.
 */
class UnityCreativeTracker(private val config: UnityInterstitialReflectionConfig, private val mediationSdk: AdSdk?) : MetaDataExtractor2<Any> {
    /**
     * Null means no cid has been found yet; it is set inside the lookup callback.
     */
    private var cid: String? = null

    /** Runs only while no cid is kept; refresh() or release() let it run again. */
    override fun extract(ad: WeakReference<Any>) {
        if (cid != null) return
        val params = config.cidParams
        // ad.get() is null once the ad has been collected; UrlExtractor.extract then returns
        // without calling back, so cid stays null.
        UrlExtractor.extract(ad.get(), config.getObjectParams().getActualMd(mediationSdk, AdFormat.BANNER)) { urls ->
            ObjectLookup.findInCandidates(ReflectionId.UNCACHEABLE, urls, params.key, params.ml, params.getActualMd(mediationSdk, AdFormat.BANNER)) { cid = it?.value }
        }
    }

    override fun getExtractedData(): Any? = cid

    /** The text after '=' in the part of the cid that the config's pattern matches. */
    fun getCreativeId(): String? = cid?.let { Regex(config.cidParams.reg).find(it)?.value?.substringAfter('=', "") }

    /** The ad's tag, less the first match of the tag pattern; null when the ad holds none. */
    fun getAdId(ad: Any?): String? {
        // Example: a tag of ab_123 with a tag pattern of ab_ gives 123; only the first match is
        // removed.
        val tag = config.tagParams
        return ObjectLookup.find(ReflectionId.UNCACHEABLE, ad, tag.key, false, tag.ml, tag.getActualMd(mediationSdk, AdFormat.BANNER))
            ?.value?.replaceFirst(Regex(tag.reg), "")
    }

    /**
     * Lets the next extract search again, for a refreshed banner.
     */
    fun refresh() {
        cid = null
    }

    fun release() {
        cid = null
    }
}
