/*
 * Stops a Prebid ExoPlayer and clears its media items, once on the call and again whenever the
 * player reaches STATE_READY. A PlayerBlockWatcher built around this instance does the collecting,
 * and release stops it. A null player, a missing ExoPlayer class or a failed extraction only logs.
 */
package p.haeg.adcore

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class PrebidExoPlayerBlocker(eventBus: EventBus, playerParams: PlayerParams) : PlayerExtractor(playerParams) {

    /**
     * The watcher receives this blocker through PlayerBlockFunction; stopCollecting in release is
     * its only use in this class.
     */
    private val blocker = PlayerBlockWatcher(eventBus, playerParams, PlayerBlockFunction(this))

    internal fun release() {
        blocker.stopCollecting()
    }

    internal fun blockPlayer(player: Any?) {
        if (player == null) {
            Logger2.warn("Prebid Player data is empty, can not perform blocking ov player!", true)

            return
        }
        Logger2.logDebug("PrebidExoplayerBlocker started...", true)
        if (!isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            Logger2.logError("Class [com.google.android.exoplayer2.ExoPlayer] does not exists, can not block Prebid player, pleas check player!")

            return
        }

        extract(ExoPlayer::class.java, player) { exoPlayer ->
            if (exoPlayer != null) {
                // Blocks right away, even when the listener below cannot be added.
                blockPlayerFor(exoPlayer)
                if (!isClassAvailable("com.google.android.exoplayer2.Player")) {
                    Logger2.logError("Class [com.google.android.exoplayer2.Player] does not exists, so can not add listener to Prebid player!", true)

                    return@extract
                }
                try {
                    // stop moves the player to idle. If it is prepared again and becomes ready,
                    // this listener blocks it again, and nothing here removes the listener.
                    exoPlayer.addListener(
                        object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                if (playbackState == Player.STATE_READY) {
                                    blockPlayerFor(exoPlayer)
                                }
                            }
                        },
                    )
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            } else {
                Logger2.logError("Can not extract [com.google.android.exoplayer2.ExoPlayer] for Prebid, so can not block it!", true)
            }
        }
    }

    private fun blockPlayerFor(exoPlayer: ExoPlayer) {
        exoPlayer.stopAndClear()
    }

    private fun ExoPlayer.stopAndClear() {
        // stop runs before clearMediaItems, so playback ends before the playlist is emptied.
        stop()
        clearMediaItems()

        Logger2.logDebug("Blocked Prebid Exoplayer")
    }
}
