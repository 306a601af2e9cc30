/*
 * Reports ad data for an ad whose player starts unmuted, once both the ad's data and the player's
 * info are known. Parameter events feed adPlayerFlow, and player-ready events go through the data
 * source's extraction into playerInfoFlow. launchCollection combines the two flows in the given
 * scope. createSubscriptions must register these handlers before events arrive. release cancels
 * the collection, releases the data source and clears the subscriptions.
 */
package p.haeg.adcore

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

class PlayerStateTracker(
    private val coroutineScope: CoroutineScope,
    val eventBus: EventBus,
    private val playerDataSource: AdOptions?
) : Feature, LifecycleFeature {

    private var job: Job? = null
    private val subscribers: MutableList<EventBusParams<*>> = ArrayList()
    private val adPlayerFlow = MutableStateFlow<AdDataSink?>(null)
    private val playerInfoFlow = MutableStateFlow<PlayerInfo?>(null)
    /**
     * Null while the SDK is idle or when there is no player data source; otherwise the tracker
     * itself.
     */
    val playerHandler: Feature?
        get() {
            return if (SdkState.isIdle()) {
                null
            } else {
                if (playerDataSource != null) this else null
            }
        }

    /**
     * combine pairs the latest values of the two flows. It emits nothing until both have a value,
     * and a pair holding a null is skipped.
     */
    private fun launchCollection() {
        job =
            adPlayerFlow.combine(playerInfoFlow) { adData, playerInfo ->
                if (adData == null || playerInfo == null) return@combine null
                // Only a URL whose scheme is not file replaces the ad's video URL, so an https URL
                // is copied, while a file URL or a scheme-less string keeps the existing value.
                playerInfo.videoUrl?.let { videoUrl ->
                    if (videoUrl.isNonFileUri()) {
                        adData.videoUrl = videoUrl
                    }
                }
                withContext(Dispatchers.IO) {
                    AdRequestManager.getInstance().sendAsync(ReportRequest(System.currentTimeMillis(), adData))
                    // One report only: the IO scope ends after sending
                    cancel()
                }
                playerInfo
            }.launchIn(coroutineScope)
    }

    private fun String.isNonFileUri(): Boolean {
        val scheme = Uri.parse(this).scheme ?: return false
        return scheme != "file"
    }

    fun setAdPlayerData(adData: AdDataSink?) {
        adPlayerFlow.value = adData
    }

    override fun getSubscriptions(): MutableList<EventBusParams<*>> = subscribers

    override fun createSubscriptions() {
        getSubscriptions().add(
            EventBusParams(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                ::bindPlayer
            )
        )
        getSubscriptions().add(EventBusParams(AdEvent.ON_PARAMS_READY, ::setAdPlayerData))
    }

    /**
     * Does nothing without a data source; otherwise the extraction callback drives publishing and
     * collection.
     */
    fun bindPlayer(playerAd: Any?) {
        playerDataSource?.extract(playerAd, object : ExtractCallback {
            override fun onExtracted(playerInfo: PlayerInfo) {
                eventBus.publish(AdEvent.ON_PLAYER_DURATION_READY, playerInfo.duration)
                // The duration event is published for every extracted info, but only an unmuted
                // initial state starts the collection and supplies player info.
                if (playerInfo.initialPlaybackState == PlaybackState.UnMuted) {
                    launchCollection()
                    playerInfoFlow.value = playerInfo
                } else {
                    Logger2.logDebug(
                        "Not sending, AutoPlaySound Report, cause initial playback state is" +
                                "[${playerInfo.initialPlaybackState}]",
                        true
                    )
                }
            }
        })
    }

    override fun release() {
        job?.cancel()
        job = null
        playerDataSource?.release()
        getSubscriptions().clear()
    }

}
