/*
 * Mutes an ExoPlayer found inside a Prebid player object when muting is enabled. It reports
 * through the callback whether the player was already muted, along with its duration. A playing
 * player is muted at once; otherwise a listener mutes it when it reaches STATE_READY.
 */
package p.haeg.adcore

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class PlayerConfigFactory(
    playerParams: PlayerParams,
) : PlayerExtractor(playerParams), AdOptions {
    override fun extract(player: Any?, callback: ExtractCallback) {
        if (!PlayerMuterConfig.isMuteEnabled()) return

        Logger2.logDebug("PrebidExoplayerMuter started...", true)

        // This check runs before the ExoPlayer class is referenced below, so a missing player
        // library ends in a log line instead of a class-loading error.
        if (!isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            Logger2.logError("com.google.android.exoplayer2.ExoPlayer class does not exists, can not mute player, pleas check player !!!")

            return
        }

        player ?: return

        extract(ExoPlayer::class.java, player) {
            it ?: return@extract
            Logger2.logDebug("Exoplayer for Prebid was extracted", true)

            // If the player is not playing and Player is unavailable, nothing is muted or
            // reported.
            if (it.isPlaying) {
                it.muteAndReport(callback)
            } else if (isClassAvailable("com.google.android.exoplayer2.Player")) {
                try {
                    it.addListener(
                        object : Player.Listener {
                            // The listener stays attached, so each later return to STATE_READY
                            // mutes and reports again.
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                if (playbackState == Player.STATE_READY) {
                                    it.muteAndReport(callback)
                                }
                            }
                        },
                    )
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            }
        }
    }

    private fun ExoPlayer.muteAndReport(callback: ExtractCallback) {
        val muteInfo = muteIfAudible()
        sendMuteResult(callback, muteInfo, duration)
    }

    /**
     * Returns the state before the call. A volume of 0.7 becomes 0.0 and gives UnMuted; a volume
     * already at 0.0 is left alone and gives Muted.
     */
    private fun ExoPlayer.muteIfAudible(): PlaybackState =
        if (volume != PLAYER_VOLUME_MUTED) {
            volume = PLAYER_VOLUME_MUTED
            Logger2.logDebug("Muted Prebid Exoplayer", true)
            PlaybackState.UnMuted
        } else {
            PlaybackState.Muted
        }

    /**
     * wasAbleToMute is always true here, and duration is the player's value at the moment of
     * muting.
     */
    private fun sendMuteResult(givenValue: ExtractCallback, muteState: PlaybackState, duration: Long) {
        givenValue.onExtracted(
            PlayerInfo(
                initialPlaybackState = muteState,
                wasAbleToMute = true,
                duration = duration,
            ),
        )
    }

    override fun release() {
        cancelJob()
    }

    private companion object {
        const val PLAYER_VOLUME_MUTED = 0.0f
    }
}
