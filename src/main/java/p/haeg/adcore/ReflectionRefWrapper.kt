/*
 * Mutes an ad player's audio: given a player object, it polls for an AudioTrack reachable inside
 * it through reflection and sets that track's volume to zero once found. extract starts the poll
 * only for a non-null object, and only when muting is enabled and audioTrackMD is not negative.
 * The poller is kept so release can cancel it.
 */
package p.haeg.adcore

import android.media.AudioTrack
import java.util.concurrent.TimeUnit

internal class ReflectionRefWrapper(
    private val playerParams: PlayerParams
) : BasePlayerExtractor(playerParams), AdOptions {

    /**
     * Poller from the latest start; null before any start and after release.
     */
    private var audioTrackJob: DynamicPoller<AudioTrack>? = null

    override fun extract(
        audioTrack: Any?,
        callback: ExtractCallback
    ) {
        if (audioTrack != null) {
            startExtraction(audioTrack)
        }
    }

    override fun release() {
        audioTrackJob?.cancelPolling()
        audioTrackJob = null
    }

    private fun startExtraction(ref: Any) {
        if (shouldSkipExtraction()) return

        logStart(ref)

        // Timing is read from the player config on every start; for example, an audioTrackTimeout
        // of 5 gives a retry delay of 5000 ms.
        val pollerConfig = PollerConfig(
            pollIntervalMillis = getPlayerConfig().audioTrackInitialDelay,
            retryDelayMillis = TimeUnit.SECONDS.toMillis(getPlayerConfig().audioTrackTimeout),
            retryCount = getPlayerConfig().audioTrackDelayMultiplayer,
            coroutineScope = playerParams.coroutineScope,
            pollerDispatcher = playerParams.playerExtractorDispatcher,
            callbackDispatcher = playerParams.callbackDispatcher,
            primaryKey = playerParams.sharedPrefKeyForStats,
            secondaryKey = playerParams.sharedPrefKeyForStats
        )

        // Each poll searches ref with the reflection id and audioTrackMD as given; a null result
        // is logged as an error and nothing is muted.
        audioTrackJob = DynamicPoller.create2(
            dynamicPollerParams = pollerConfig,
            content = {
                ReflectionUtils.find(
                    playerParams.reflectionId,
                    AudioTrack::class.java,
                    ref,
                    getPlayerConfig().audioTrackMD
                ) as AudioTrack?
            },
            callback = { audioTrack ->
                logResult(audioTrack)
                audioTrack?.let {
                    // Any Throwable from muting is logged instead of escaping the poller's
                    // callback.
                    try {
                        it.setVolume(0f)
                        Logger2.log("Muted AudioTrack!")
                    } catch (throwable: Throwable) {
                        Logger2.logException(throwable)
                    }
                }
            }
        )
    }

    private fun <T> logResult(audioTrack: T?) {
        if (audioTrack != null) {
            Logger2.log("AudioTrek result[$audioTrack]", true)
        } else {
            Logger2.logError("Can not extract AudioTrack", true)
        }
    }

    private fun shouldSkipExtraction(): Boolean {
        if (!PlayerMuterConfig.isMuteEnabled()) {
            Logger2.log("Player muter is disabled for ${playerParams.adSdk}!", true)
            return true
        }
        // Only a negative value stops the extractor; zero still lets it start.
        if (getPlayerConfig().audioTrackMD < 0) {
            Logger2.log("AudioTrackExtractor: audioTrackMD is [${getPlayerConfig().audioTrackMD}] so not starting extractor!", true)
            return true
        }
        return false
    }

    private fun logStart(ref: Any) {
        Logger2.log("AudioTrackExtractor with dynamic poller started ${getPlayerConfig()} \n\t from[$ref]", true)
    }
}
