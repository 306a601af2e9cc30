/*
 * Checks SDK rules that need no server: the reflection-path cache kept in prefs, the lifecycle
 * registry's resumed state, the page-poll and retry backoff, and block-list matching of native ad
 * fields. The cache and rules tests reset the PrefsStore singleton before use, because it outlives
 * a single test in this JVM.
 */
package p.haeg.adcore

import androidx.activity.ComponentActivity
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdCoreRulesTest {

    @Test
    fun reflectionPathIsKeptInPrefsUntilRemoved() {
        PrefsStore.instance = null
        PrefsStore.getOrCreate(RuntimeEnvironment.getApplication())
        val id = ReflectionId.ADMOB_INTERSTITIAL_OBJECT
        val path = ResultHolder<CacheEntry>().apply { items.add(CacheEntry("com.ads.Ad", "webView")) }
        // Stored in prefs, so a new AdCache instance reads the same path back below.
        AdCache(false, id).updateEntry(id, path)
        // An uncacheable search is never stored.
        AdCache(false).updateEntry(ReflectionId.UNCACHEABLE, path)

        assertEquals(path.items, AdCache(false, id).getEntry(id)!!.items)
        assertFalse(PrefsStore.getInstance().contains(ReflectionId.UNCACHEABLE.name))
        // Constructing with true and this id drops the stored entry, as the next check shows.
        AdCache(true, id)
        assertFalse(AdCache(false, id).hasEntry(id))
    }

    @Test
    fun adCountsAsResumedWhileItsScreenIsStartedAndUntilItIsDetached() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val ad = Any()
        val observer = AdLifecycleObserver(ad, screen.get().lifecycle)
        // The observer must be registered for the registry to answer for its ad.
        AdLifecycleRegistry.register(observer)

        assertTrue(AdLifecycleRegistry.isAdResumed(ad))
        // Stopping the screen ends the resumed state; starting it again restores it.
        screen.pause().stop()
        assertFalse(AdLifecycleRegistry.isAdResumed(ad))
        screen.start()
        assertTrue(AdLifecycleRegistry.isAdResumed(ad))
        // Detaching the ad makes it not resumed even though its screen is still started.
        AdLifecycleRegistry.detachAd(ad)
        assertFalse(AdLifecycleRegistry.isAdResumed(ad))
        // Released with its ad, an observer lets the ad go.
        AdLifecycleRegistry.register(observer)
        AdLifecycleRegistry.releaseAd(ad)
        assertNull(observer.getAdReference())
    }

    @Test
    fun pagePollDelayStepsUpEveryTwentyPollsAndRetriesStopAtTheLastDelay() {
        val manager = WebViewAdManager(null, AdFormat.BANNER, false)
        // 100 polls cut into chunks of 20: each chunk has a single delay, doubling from 250 ms to
        // 2000 ms, which the fifth chunk keeps.
        val polls = (1..100).map { manager.nextDelay() }
        assertEquals(listOf(250L, 500L, 1000L, 2000L, 2000L), polls.chunked(20).map { it.distinct().single() })
        // Retry delays double from 50 ms and hold at 800 ms: 50, 100, 200, 400, 800, then 800
        // again.
        assertEquals(listOf(50, 100, 200, 400, 800, 800), (1..6).map { manager.nextRetryDelay() })
        manager.destroy()
    }

    @Test
    fun nativeAdFieldsMatchTheBlockListByTheDomainsTheyName() {
        PrefsStore.instance = null
        PrefsStore.getOrCreate(RuntimeEnvironment.getApplication())
        SdkSettings.apiKey = "key-1"
        // Domain codes: 1 for bad.example, 2 for watch.example.
        RemoteConfig.blockListConfig.domains = JSONObject("""{"bad.example":1,"watch.example":2}""")
        try {
            val rules = AdBlockRules().evaluate(JSONObject().put("headline", "Deals at shop.bad.example today")
                .put("cta", "https://watch.example/go").put("price", "1.99").put("body", "Nothing to see."))
            assertEquals(mapOf("https://shop.bad.example" to BlockAction.BLOCK_AND_SEND, "https://watch.example/go" to BlockAction.REPORT_AND_SEND),
                rules.associate { it.url to it.getAction() })
        } finally {
            // Puts back an empty list so later tests sharing RemoteConfig see no blocked domains.
            RemoteConfig.blockListConfig.domains = JSONObject()
        }
    }
}
