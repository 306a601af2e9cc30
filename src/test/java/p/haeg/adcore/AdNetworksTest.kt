/*
 * Starts the SDK against a local HTTPS server that serves a chosen "adSdks" config, then checks
 * how network sections are read and used: reflection depths, creative-id lookup, installed SDK
 * version ranges, Prebid bid and player extraction, muting, and stopping a blocked ad's player.
 * start blocks on the main looper until the init listener answers, so a test that needs the
 * fetched config calls it first. setUp resets prefs and the SDK's state flags, because AppHarbr's
 * singletons survive between tests in one JVM. Unconfined dispatchers make effects synchronous;
 * the audio-track test runs on Default threads and waits.
 */
package p.haeg.adcore

import android.app.Application
import android.os.Looper
import com.appharbr.sdk.adapter.AdapterMismatchInfo
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import java.lang.ref.WeakReference
import javax.net.ssl.HttpsURLConnection
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** The networks' config sections and the installed-SDK check, from the SDK's start against its server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdNetworksTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    /**
     * Set by the init listener: "success" or the failure reason; null while the start is still
     * running.
     */
    private var outcome: Any? = null

    /**
     * One section per network and format: ADMOB interstitial with an "md" of 9 and an "smd" of 3
     * for applovin_interstitial, ADCOLONY rewarded creative-id keys, and PREBID's rewarded
     * "p_uuid"/"p_data" plus its interstitial "player" settings.
     */
    private val adSdks = JSONObject()
        .put("admob", JSONObject().put("interstitial", JSONObject()
            .put("wv", JSONObject().put("md", 9).put("smd", JSONObject().put("applovin_interstitial", 3)))
            .put("cid", JSONObject().put("me", "creative").put("keys", JSONArray().put("crid")))))
        .put("adcolony", JSONObject().put("rewarded", JSONObject()
            .put("cid", JSONObject().put("me", "creative").put("keys", JSONArray().put("info")).put("md", 2))))
        .put("prebid", JSONObject().put("rewarded", JSONObject().put("prebid", JSONObject()
            .put("p_uuid", JSONObject().put("md", 2)).put("p_data", JSONObject().put("md", 2))))
            .put("interstitial", JSONObject().put("player", JSONObject().put("base", JSONObject().put("md", 1)
                .put("audioTrackInitialDelay", 10).put("audioTrackTimeout", 5).put("audioTrackMD", 1)))))

    /**
     * Each pair becomes one row, "ad_ver" first and "sdk_ver" second; the mismatch test shows the
     * first and last rows' ad versions taken as the supported range.
     */
    private fun support(vararg rows: Pair<String, String>) =
        JSONArray().apply { rows.forEach { put(JSONObject().put("ad_ver", it.first).put("sdk_ver", it.second)) } }

    private fun start(sdkSupport: JSONObject = JSONObject(), muted: Boolean = false) {
        val sdkConfig = JSONObject().put("adSdks", adSdks).put("sdk_support", sdkSupport)
            .put("apiUrl", "//gw.example/api/").put("evEndpoint", "event")
        // The server gets the config, an empty wrapper script, an empty domain list, and accepts
        // only "key-1".
        val standIn = SdkServerStandIn(sdkConfig.toString(), "", "{\"domains\":{}}", setOf("key-1"))
        server = standIn
        // The endpoint property and the default SSL factory point every SDK request in this JVM at
        // the local server.
        System.setProperty("appharbr.endpoint", standIn.baseUrl())
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.sslSocketFactory())
        AppHarbr.initialize(app, AHSdkConfiguration.Builder("key-1").withMuteAd(muted).build(), object : OnAppHarbrInitializationCompleteListener {
            override fun onSuccess() { outcome = "success" }
            override fun onFailure(reason: InitializationFailureReason) { outcome = reason }
        })
        // The init result arrives through the main looper, which Robolectric runs only when idled,
        // so the loop idles it every 20 ms for up to a minute.
        val end = System.currentTimeMillis() + 60_000
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails the test here when the start did not succeed, before any config is read.
        assertEquals("success", outcome)
    }

    @Before
    fun setUp() {
        PrefsStore.instance = null
        PrefsStore.getOrCreate(app)
        SdkSettings.apiKey = "key-1"
        // Cleared so initialize runs its full start again rather than seeing the SDK as already
        // started or in progress.
        SdkState.getSdkStarted().set(false)
        SdkState.getInitInProgress().set(false)
        SdkState.getSdkInitialized().set(false)
    }

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    @Test
    fun networkConfigSectionIsParsedFromTheFetchedConfig() {
        start()

        val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdFormatConfig
        // The section's "md" of 9 is read as is.
        assertEquals(9, config.webViewConfig.md)
        // A depth of its own for one mediated network and format, else the section's.
        assertEquals(3, config.webViewConfig.getActualMd(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL))
        assertEquals(9, config.webViewConfig.getActualMd(AdSdk.ADMOB, AdFormat.INTERSTITIAL))
        assertEquals("creative", config.creativeIdConfig.me)
        assertEquals(listOf("crid"), config.creativeIdConfig.keys.toList())
        // A network without a section gets the defaults.
        assertEquals(5, (AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.INTERSTITIAL) as AdFormatConfig).webViewConfig.md)

        // An AdColony rewarded ad's creative id is read from the JSON under the section's "cid" field name.
        val rewarded = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.ADCOLONY, AdFormat.REWARDED) as AdFormatConfig
        // The extractor reads the ad through a WeakReference and keeps the result for
        // getCreativeId.
        fun creativeId(ad: Any) = AdCreativeIdExtractor(AdFormat.REWARDED, rewarded, ReflectionId.ADCOLONY_REWARDED_CID)
            .apply { extract(WeakReference(ad)) }.getCreativeId()
        val payload = "{\"info\":{\"metadata\":{\"raw_ad_creative_id\":\"cr-9\"}}}"
        // The JSON is read from the field named by the section's "me", "creative"; the same JSON
        // in "other" gives null.
        assertEquals("cr-9", creativeId(Holder(AdColonyAd(creative = payload, other = ""))))
        assertEquals(null, creativeId(Holder(AdColonyAd(creative = "", other = payload))))
    }

    @Test
    fun installedSdkOutsideItsSupportedVersionsIsAMismatch() {
        // The stand-ins answer Google Mobile Ads 23.6.0 and InMobi 10.6.2.
        start(JSONObject()
            .put("admob", support("22.0.0" to "2.14.0", "23.0.0" to "2.14.0"))
            .put("inmobi", support("10.0.0" to "2.14.0", "10.10.0" to "2.14.0")))

        // 23.6.0 is the ADMOB version the test classes report.
        assertEquals("23.6.0", SdkVersionRegistry.sdkVersions[AdSdk.ADMOB])
        var mismatches: Map<AdSdk, AdapterMismatchInfo>? = null
        SdkVersionRegistry.setAdapterMismatchListener { mismatches = it }
        // The listener fires with the mismatches when set: ADMOB 23.6.0 lies above the 22.0.0 to
        // 23.0.0 rows, while INMOBI 10.6.2 lies inside 10.0.0 to 10.10.0 and is left out.
        assertEquals(mapOf(AdSdk.ADMOB to AdapterMismatchInfo(AdSdk.ADMOB, "23.6.0", "22.0.0", "23.0.0")), mismatches)
    }

    /**
     * The Prebid id sits in the extras Bundle, the bid response in the network task.
     */
    private class PrebidAd(val extras: Bundle, val task: BaseNetworkTask)
    private class Holder(val inner: Any)
    private class AdColonyAd(val creative: String, val other: String)

    private fun prebidExtractor(ad: Any) = MetaDataExtractor(AdNetworkParams(EventsBridge(),
        AdInfo(AdSdk.PREBID, ad, AdFormat.REWARDED, "unit-1"), ad, EventBus(MainScope())))

    @Test
    fun prebidBidOfTheAdIsFoundWithinTheConfiguredDepth() {
        start()
        val bids = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(JSONObject().put("impid", "uuid-1").put("crid", "c1").put("adm", "<?xml version=\"1.0\"?><VAST/>"))
            .put(JSONObject().put("impid", "uuid-2").put("crid", "c2").put("adm", "<div>ad</div>")))))
        /**
         * The extras id "uuid-2" is matched against each bid's "impid"; the "uuid-1" bid with VAST
         * markup is passed over.
         */
        val ad = PrebidAd(Bundle().apply { putString("PrebidRewardedAdapterExtraId", "uuid-2") }, BaseNetworkTask(bids.toString()))

        val extractor = prebidExtractor(ad)
        extractor.extract(WeakReference(ad))
        // The bid whose impression id is the ad's Prebid id gives the creative and its markup.
        assertEquals("c2", extractor.creativeId)
        /**
         * The "<div>" markup is taken as MRAID, not VAST, and returned whole as the MRAID data.
         */
        assertEquals(AdDataType.MRAID, extractor.prebidFormat)
        assertEquals("<div>ad</div>", extractor.getMraidData())

        // Two levels deeper than the config's depth of 2, the bid response is not reached.
        val deep = Holder(Holder(ad))
        val deepExtractor = prebidExtractor(deep)
        deepExtractor.extract(WeakReference(deep))
        /**
         * Unreached data leaves the creative id empty and the format UNKNOWN, not null.
         */
        assertEquals("", deepExtractor.creativeId)
        assertEquals(AdDataType.UNKNOWN, deepExtractor.prebidFormat)
    }

    @Test
    fun prebidWinningBidGivesTheCreativeAndItsKind() {
        // No impression ids here: the bid with the higher price, 1.2, wins, and its VAST markup
        // makes the creative a video.
        val bids = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(JSONObject().put("price", 0.5).put("crid", "c1").put("adm", "<div>ad</div>"))
            .put(JSONObject().put("price", 1.2).put("crid", "c2").put("adm", "<?xml version=\"1.0\"?><VAST/>")))))
        val unit = InterstitialAdUnit(app, "config-1").apply { setBidResponse(BidResponse(bids.toString())) }
        fun extractor(ad: Any) = PrebidMetaExtractor(AdNetworkParams(EventsBridge(),
            AdInfo(AdSdk.PREBID, ad, AdFormat.INTERSTITIAL, "unit-1"), ad, EventBus(MainScope())))

        val extractor = extractor(unit)
        extractor.extract(WeakReference(unit))
        assertEquals("c2", extractor.creativeId)
        assertEquals(AdDataType.VAST, extractor.prebidFormat)
        assertEquals(CreativeType.VIDEO, extractor.creativeType)

        // An object that is no Prebid ad unit gives nothing.
        val other = Any()
        val none = extractor(other)
        none.extract(WeakReference(other))
        assertEquals(AdDataType.UNKNOWN, none.prebidFormat)
        assertEquals("", none.creativeId)
    }

    /**
     * Overrides the members the muting and blocking code touch, recording volume, added listeners
     * and stop calls for the assertions.
     */
    private class TestPlayer(var playing: Boolean) : ExoPlayer {
        var level = 1f
        val listeners = mutableListOf<Player.Listener>()
        override fun isPlaying() = playing
        override fun addListener(listener: Player.Listener) { listeners.add(listener) }
        override fun getDuration() = 30_000L
        override fun getVolume() = level
        override fun setVolume(volume: Float) { level = volume }
        var stops = 0
        override fun stop() { stops++ }
        override fun clearMediaItems() {}
    }

    @Test
    fun prebidVideoPlayerIsMutedWithinTheConfiguredDepth() {
        start(muted = true)
        val reported = mutableListOf<PlayerInfo>()
        // Unconfined dispatchers run the search and the mute on the calling thread, so each call's
        // effects are in place when it returns.
        fun mute(ad: Any) = PlayerConfigFactory(PlayerParams(AdSdk.PREBID, AdFormat.INTERSTITIAL, AdDataType.VAST,
            CoroutineScope(Dispatchers.Unconfined), ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER,
            Dispatchers.Unconfined, Dispatchers.Unconfined)).extract(ad) { reported.add(it) }

        val playing = TestPlayer(playing = true)
        // One Holder puts the player one field down, within the "md" of 1.
        mute(Holder(playing))
        assertEquals(0f, playing.level)
        // The report gives the state before muting, UnMuted, with isPlaying true and the 30 s
        // duration.
        assertEquals(PlayerInfo(PlaybackState.UnMuted, true, 30_000L), reported.single())
        mute(Holder(playing))
        // The level is already 0, so the second report starts as Muted.
        assertEquals(PlaybackState.Muted, reported.last().initialPlaybackState)

        // A player that has not started is muted once it is ready.
        val waiting = TestPlayer(playing = false)
        mute(Holder(waiting))
        // A player not yet playing keeps its volume; the listener it was given mutes it on
        // STATE_READY.
        assertEquals(1f, waiting.level)
        waiting.listeners.single().onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(0f, waiting.level)

        // The network's player config ("player"."base"."md" = 1) keeps the search one level deep.
        val deep = TestPlayer(playing = true)
        mute(Holder(Holder(deep)))
        assertEquals(1f, deep.level)
        // Two reports from the playing player and one from the waiting one; the doubly nested
        // player added none.
        assertEquals(3, reported.size)
    }

    @Test
    fun prebidVideoPlayerIsStoppedOnceItsAdIsBlocked() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val bus = EventBus(scope)
        // The blocker subscribes to this bus when built; nothing else is called on it before the
        // events.
        val blocker = PrebidExoPlayerBlocker(bus, PlayerParams(AdSdk.PREBID, AdFormat.INTERSTITIAL, AdDataType.VAST, scope,
            ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER, Dispatchers.Unconfined, Dispatchers.Unconfined))
        val player = TestPlayer(playing = true)

        // The player's arrival alone does not stop it; only the block event does.
        bus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, Holder(player))
        assertEquals(0, player.stops)
        bus.publish(AdEvent.ON_AD_BLOCKED, arrayOf(AdBlockReason.BLOCKED_DOMAIN))
        assertEquals(1, player.stops)
        // Stopped again whenever it gets ready to play.
        player.listeners.single().onPlaybackStateChanged(Player.STATE_READY)
        // After a block the listener stops the player on every STATE_READY.
        assertEquals(2, player.stops)

        // After release, a later block reaches no player.
        blocker.release()
        val next = TestPlayer(playing = true)
        bus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, Holder(next))
        bus.publish(AdEvent.ON_AD_BLOCKED, arrayOf(AdBlockReason.BLOCKED_DOMAIN))
        // Released, the blocker stops neither new players nor on later blocks.
        assertEquals(0, next.stops)
    }

    @Suppress("DEPRECATION")
    private class TestAudioTrack : AudioTrack(AudioManager.STREAM_MUSIC, 44_100, AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT, 4_096, AudioTrack.MODE_STREAM) {
        var level = 1f
        /**
         * Records the gain and reports SUCCESS without touching an audio device.
         */
        override fun setVolume(gain: Float): Int { level = gain; return SUCCESS }
    }

    @Test
    fun audioTrackOfAnAdIsMutedOnceItAppears() {
        start(muted = true)
        // The track field is null when extraction starts, so the first searches find nothing.
        val ad = object { var track: AudioTrack? = null }
        val track = TestAudioTrack()
        // Default dispatchers let the poller run on background threads while the test assigns the
        // track and waits.
        ReflectionRefWrapper(PlayerParams(AdSdk.PREBID, AdFormat.INTERSTITIAL, AdDataType.VAST, CoroutineScope(Dispatchers.Default),
            ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER, Dispatchers.Default, Dispatchers.Default)).extract(ad) {}
        // The poller keeps looking until the ad holds its audio track.
        ad.track = track
        val end = System.currentTimeMillis() + 60_000
        // Waits up to a minute for the poller to find the track and set its gain to 0.
        while (track.level != 0f && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(0f, track.level)
    }
}
