/*
 * Builds a record of one full-screen ad's behaviour and stores it once the ad is identifiable and
 * has been shown. tryCreateAbNormalAd decides whether to track and creates the record, and
 * createSubscriptions binds seven ad events to private handlers through small callback classes.
 * Each handler updates part of the shared record and then calls reportAbNormalAd, which stores it
 * on an IO coroutine whenever it has both an impression id and a display time, so every qualifying
 * update after that point stores it again.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AbNormalAdReporter(private val adFormat: AdFormat) : LifecycleFeature, Feature {
    /**
     * Set only by createSubscriptions; because it is lateinit, getSubscriptions, clearEvents and
     * release throw if called before it.
     */
    private lateinit var eventsData: MutableList<EventBusParams<*>>
    /**
     * Created only in tryCreateAbNormalAd; a handler that runs before that call throws on first
     * access.
     */
    private lateinit var abNormalAd: AbNormalAd

    // Only full-screen formats are tracked for abnormal ads
    fun tryCreateAbNormalAd(): Feature? =
        takeIf {
            // Yields this reporter only when tracking is enabled in the registry, the SDK is not
            // idle and the format is one of the three listed; otherwise it yields null and no
            // record is created.
            AdNetworkRegistry.getInstance().isAbNormalAdsEnabled() &&
                !SdkState.isIdle() &&
                adFormat in listOf(
                    AdFormat.INTERSTITIAL,
                    AdFormat.REWARDED,
                    AdFormat.REWARDED_INTERSTITIAL,
                )
        }?.let {
            abNormalAd =
                AbNormalAd(
                    SdkSettings.getSessionUuid().toString(),
                )
            this
        }

    // Stores the ad once it has an impression id and a display time
    private fun reportAbNormalAd() {
        // imp_id arrives with ON_PARAMS_READY and display_time with ON_AD_DISPLAYED, in either
        // order, so storing starts with whichever of the two comes second.
        if (abNormalAd.imp_id.isNotEmpty() && abNormalAd.display_time > 0) {
            AdScopeProvider.getDefaultScope().launch(Dispatchers.IO) {
                AbNormalAdStore.getInstance().storeAd(abNormalAd)
            }
        }
    }

    private fun onAdDisplayed(adObject: Any?) {
        abNormalAd.display_time = System.currentTimeMillis()
        reportAbNormalAd()
    }

    private fun setImpressionInfo(dataSink: AdDataSink?) {
        // A null sink, including one from a failed cast, leaves the record untouched; missing
        // creative and unit ids become empty strings and missing formats become -1.
        dataSink?.let {
            abNormalAd.imp_id = it.impressionUuid.toString()
            abNormalAd.creative_id = it.creativeId.orEmpty()
            abNormalAd.unit_id = it.adUnitId.orEmpty()
            abNormalAd.ad_format = it.adFormat?.id ?: -1
            abNormalAd.ad_format_class = it.requestedAdFormat?.id ?: -1
            abNormalAd.ad_network = it.adNetworkSdk.id.toInt()
            abNormalAd.ad_network_ver = AdNetworkRegistry.getInstance().getAdapterVersion(it.adNetworkSdk)
            reportAbNormalAd()
        }
    }

    private fun onAdClosed(adObject: Any?) {
        // Once a block is recorded, a later close neither sets end_time nor marks the ad closed.
        if (abNormalAd.blocked) return
        abNormalAd.end_time = System.currentTimeMillis()
        abNormalAd.closed = true
        reportAbNormalAd()
    }

    private fun setVideoDuration(duration: Long?) {
        // Null, zero or negative durations are ignored, so 0 keeps the earlier value while 15000
        // is stored.
        duration?.takeIf { it > 0 }?.let {
            abNormalAd.video_duration = it
            reportAbNormalAd()
        }
    }

    private fun setAdType(creativeType: CreativeType?) {
        // Null and UNKNOWN types are ignored so they never overwrite a type already extracted.
        creativeType?.takeIf { it != CreativeType.UNKNOWN }?.let {
            abNormalAd.ad_type = it.id
            reportAbNormalAd()
        }
    }

    private fun onAdClicked(adObject: Any?) {
        // Counts every click, while clicked only records that one happened; three clicks give
        // clicks = 3.
        abNormalAd.clicks = abNormalAd.clicks + 1
        abNormalAd.clicked = true
        reportAbNormalAd()
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        reasons?.let {
            // A null array records nothing; an empty array still marks the ad blocked, with no
            // triggers.
            abNormalAd.block_time = System.currentTimeMillis()
            abNormalAd.blocked = true
            // Only reason ids are kept, and the hash set collapses reasons sharing an id into one
            // entry.
            abNormalAd.blocked_triggers =
                it
                    .map { sdkBlockReason -> sdkBlockReason.id }
                    .toHashSet()
            reportAbNormalAd()
        }
    }

    override fun createSubscriptions() {
        // Replaces any earlier list; each entry pairs one event with a callback bound to this
        // reporter.
        eventsData =
            mutableListOf(
                EventBusParams<Any?>(AdEvent.ON_AD_DISPLAYED, DisplayedCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_AD_CLICKED, ClickedCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_AD_CLOSED, ClosedCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_AD_TYPE_EXTRACTED, TypeExtractedCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_AD_BLOCKED, BlockedCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_PARAMS_READY, ParamsReadyCallback(this)::invoke),
                EventBusParams<Any?>(AdEvent.ON_PLAYER_DURATION_READY, PlayerDurationCallback(this)::invoke),
            )
    }

    fun clearEvents() {
        // Empties the list in place, so any holder of the list returned by getSubscriptions sees
        // it emptied too.
        getSubscriptions().clear()
    }

    override fun getSubscriptions(): MutableList<EventBusParams<*>> = eventsData

    override fun release() = clearEvents()

    /**
     * The type-specific callbacks below use as?, so a value of the wrong type arrives as null and
     * is ignored; display, click and close ignore the value entirely.
     */
    private class DisplayedCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.onAdDisplayed(value)
        }
    }

    private class ClickedCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.onAdClicked(value)
        }
    }

    private class ClosedCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.onAdClosed(value)
        }
    }

    private class TypeExtractedCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.setAdType(value as? CreativeType)
        }
    }

    private class BlockedCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.onAdBlocked(value as? Array<AdBlockReason>)
        }
    }

    private class ParamsReadyCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.setImpressionInfo(value as? AdDataSink)
        }
    }

    private class PlayerDurationCallback(val reporter: AbNormalAdReporter) : AdEventCallback {
        override fun <T> invoke(value: T) {
            reporter.setVideoDuration(value as? Long)
        }
    }
}
