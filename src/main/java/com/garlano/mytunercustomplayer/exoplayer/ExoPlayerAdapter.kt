/*
 * Wraps an ExoPlayer behind the AbstractMediaPlayer interface and turns its callbacks into calls
 * on the interface's state and metadata listeners. The constructor builds the player at once.
 * setDataSource only stores a URL, which prepareAsync later hands to the player, so setDataSource
 * must be called first. A nested listener is attached in prepareAsync and detached in reset or
 * release; it reads and writes the adapter's isPreparing flag and ICY string, which is how it
 * tells a fresh preparation apart from later rebuffering. release frees the equalizer and the
 * player, after which the adapter cannot play again.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.equalizer.AbstractEqualizer
import timber.log.Timber

/**
 * lowLatency is read only during construction, where it turns off the video renderers; it is not
 * kept as a field.
 */
class ExoPlayerAdapter(
    private val context: Context,
    private val equalizer: AbstractEqualizer,
    lowLatency: Boolean
) : AbstractMediaPlayer {

    /**
     * Assigned in initializePlayer from init, so it is set before any other member can run.
     */
    private lateinit var exoPlayer: ExoPlayer
    private lateinit var playerListener: ExoPlayerListener

    /**
     * Stays null until setDataSource is called; prepareAsync dereferences it with !!, so preparing
     * before that throws NullPointerException.
     */
    private var dataSource: String? = null
    private var onState: AbstractMediaPlayer.OnStateListener? = null
    private var onMetadata: AbstractMediaPlayer.OnMetadataListener? = null

    /**
     * Holds the last ICY string from onMetadata and is returned by getIcyMetadata. It is reset to
     * an empty string, never null, on prepare, on reset and whenever the player leaves the
     * buffering and ready states.
     */
    private var currentIcyMetadata: String? = ""

    /**
     * Set by prepareAsync and seekToDefaultPosition. The listener clears it on idle, on ended, or
     * on the first ready state, where it also fires onPrepared. While it is set, seek
     * discontinuities do not report onSeekComplete.
     */
    private var isPreparing = false
    /**
     * Written only by destroyListeners.
     */
    private var isDestroyed = false

    init {
        initializePlayer(disableVideo = lowLatency)
    }

    private fun initializePlayer(disableVideo : Boolean) {
        val adaptiveFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context, adaptiveFactory)

        // WAKE_MODE_NETWORK holds wake and Wi-Fi locks during playback, so a stream keeps loading
        // with the screen off.
        exoPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // Runs after build because the renderer count and renderer types are read from the built
        // player.
        if (disableVideo) disableVideoStreams(trackSelector)
        // The player stays paused until prepareAsync or play sets playWhenReady.
        exoPlayer.setPlayWhenReady(false)
        // Created once here but attached only when prepareAsync runs.
        playerListener = ExoPlayerListener(this)
    }

    // Disables all video renderers, so only audio is played
    private fun disableVideoStreams(trackSelector: DefaultTrackSelector) {
        val parametersBuilder = trackSelector.getParameters().buildUpon()
        // Checks every renderer index; with a video renderer at 0 and an audio renderer at 1, only
        // index 0 is disabled.
        for (i in 0 until exoPlayer.rendererCount) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO)
                parametersBuilder.setRendererDisabled(i, true)
        }
        trackSelector.setParameters(parametersBuilder.build())
    }

    /**
     * Order matters: isPreparing is set before prepare, so the first ready state is reported as
     * onPrepared and the seek below is not reported as onSeekComplete. A negative safeSeekPosition
     * seeks to the default position; any other value is a millisecond offset, so 30000 resumes 30
     * s in.
     */
    override fun prepareAsync(shouldPlay: Boolean, safeSeekPosition: Long) {
        resetMetadata()
        registerListeners()
        isPreparing = true
        // false keeps the old position instead of resetting it; the explicit seek below then
        // chooses the start point.
        exoPlayer.setMediaSources(listOf(buildMediaSourceFromUri(dataSource!!)), false)
        exoPlayer.prepare()
        if (safeSeekPosition < 0L) {
            exoPlayer.seekToDefaultPosition(exoPlayer.getCurrentMediaItemIndex())
        } else {
            exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), safeSeekPosition)
        }
        exoPlayer.setPlayWhenReady(shouldPlay)
    }

    /**
     * Stops and empties the player but keeps it usable; detaching the listener means no state
     * callbacks fire until the next prepareAsync.
     */
    override fun reset() {
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        exoPlayer.setPlayWhenReady(false)
        resetMetadata()
        unregisterListeners()
    }

    override fun play() {
        exoPlayer.setPlayWhenReady(true)
    }

    override fun pause() {
        exoPlayer.setPlayWhenReady(false)
    }

    /**
     * Counts buffering as playing: true whenever playWhenReady is set and the state is buffering
     * or ready, unlike ExoPlayer's own isPlaying, which needs the ready state.
     */
    override fun isPlaying() = exoPlayer.playWhenReady &&
            exoPlayer.playbackState.let {
                it != Player.STATE_IDLE &&
                        (it == Player.STATE_BUFFERING || it == Player.STATE_READY)
            }

    /**
     * The listener is detached and its adapter reference cleared before the player is released, so
     * no late callback reaches the adapter or the external listeners.
     */
    override fun release() {
        destroyListeners()
        resetExternalListeners()
        equalizer.release()
        exoPlayer.release()
    }

    /**
     * Only the URL is stored; nothing loads until prepareAsync.
     */
    override fun setDataSource(streamUrl: String, user: String?, password: String?, userAgent: String?) {
        dataSource = streamUrl
    }

    override fun getCurrentPosition() = exoPlayer.currentPosition

    override fun getDuration() = exoPlayer.duration

    override fun seekTo(desiredPosition: Long) {
        exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), desiredPosition)
    }

    /**
     * C.TIME_UNSET as the position seeks to the default position. Setting isPreparing stops this
     * seek from firing onSeekComplete and makes the next ready state fire onPrepared again.
     */
    override fun seekToDefaultPosition() {
        isPreparing = true
        exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), C.TIME_UNSET)
    }

    override fun setVolume(volume: Float) {
        exoPlayer.volume = volume
    }

    override fun setOnStateListener(onState: AbstractMediaPlayer.OnStateListener?) {
        this.onState = onState
    }

    override fun setOnMetadataListener(onMetadata: AbstractMediaPlayer.OnMetadataListener?) {
        this.onMetadata = onMetadata
    }

    override fun getIcyMetadata() = currentIcyMetadata

    override fun isBuffering() = exoPlayer.playbackState == Player.STATE_BUFFERING

    override fun setEqualizerPreset(value: Short) {
        equalizer.changePreset(value)
    }

    /**
     * Does nothing while the session id is unset, so the equalizer is attached only once the
     * player reports a real audio session.
     */
    override fun initEqualizer() {
        val audioSessionId = exoPlayer.audioSessionId
        if (audioSessionId != C.AUDIO_SESSION_ID_UNSET)
            equalizer.init(audioSessionId)
    }

    private fun registerListeners() {
        exoPlayer.addListener(playerListener)
    }

    private fun resetMetadata() {
        currentIcyMetadata = ""
    }

    /**
     * Also clears the ICY string, so getIcyMetadata returns an empty string after reset.
     */
    private fun unregisterListeners() {
        exoPlayer.removeListener(playerListener)
        resetMetadata()
    }

    private fun destroyListeners() {
        exoPlayer.removeListener(playerListener)
        // Clearing the listener's adapter reference turns any callback still queued into a no-op.
        playerListener.onDestroy()
        isDestroyed = true
    }

    private fun resetExternalListeners() {
        onState = null
        onMetadata = null
    }


    /**
     * Every handler goes through the nullable adapter reference, so after onDestroy they only log,
     * if anything.
     */
    class ExoPlayerListener(private var adapter: ExoPlayerAdapter?) : Player.Listener {

        override fun onPlaybackStateChanged(state: Int) {
            Timber.d("onPlaybackStateChanged() => $state")
            // Metadata is kept while buffering or ready and cleared on idle and ended, so a
            // rebuffer does not wipe the current title.
            adapter?.let { adapter ->
                if (state != Player.STATE_READY && state != Player.STATE_BUFFERING) {
                    adapter.resetMetadata()
                }
                when (state) {
                    Player.STATE_IDLE -> {
                        adapter.isPreparing = false
                    }
                    Player.STATE_BUFFERING -> {
                        adapter.onState?.onBufferingChanged(true)
                    }
                    Player.STATE_READY -> {
                        // onPrepared fires once per preparation; a later ready state after
                        // rebuffering reports only onBufferingChanged(false).
                        if (adapter.isPreparing) {
                            adapter.isPreparing = false
                            adapter.onState?.onPrepared()
                        }
                        adapter.onState?.onBufferingChanged(false)
                    }
                    Player.STATE_ENDED -> {
                        adapter.isPreparing = false
                        adapter.onState?.onCompletion()
                    }
                }
            }
        }

        override fun onMetadata(metadata: Metadata) {
            // The derived string is both cached for getIcyMetadata and pushed to the metadata
            // listener, even when it is empty.
            adapter?.let { adapter ->
                val metaData = getIcyMetadataString(metadata)
                adapter.currentIcyMetadata = metaData
                adapter.onMetadata?.onMetadataUpdate(metaData)
            }
        }

        override fun onPlayerError(exoPlaybackException: PlaybackException) {
            val what = exoPlaybackException.errorCode
            val errorString = exoPlaybackException.errorCodeName

            Timber.e("onPlayerError() => $errorString")
            // The ExoPlayer error code is forwarded as the second argument, with "LOCAL" and 0 as
            // the others; the code name is only logged.
            adapter?.onState?.onError("LOCAL", what, 0)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: @Player.DiscontinuityReason Int
        ) {
            // Only seek discontinuities count. Seeks made while preparing, including the one in
            // prepareAsync, are not reported.
            adapter?.let { adapter ->
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    Timber.d("onSeekProcessed() isPreparing => ${adapter.isPreparing}")
                    if (!adapter.isPreparing) {
                        adapter.onState?.onSeekComplete()
                    }
                }
            }
        }

        /**
         * Changes from audio focus loss, audio becoming noisy or end of media carry other reasons
         * and are not reported. Calls from play and pause count as user requests.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: @Player.PlayWhenReadyChangeReason Int) {
            adapter?.let { adapter ->
                val playbackState = adapter.exoPlayer.playbackState
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST &&
                    playbackState == Player.STATE_READY) {
                    // report play/pause changes only when requested by the user while ready
                    adapter.onState?.onPlayPauseChanged()
                }
            }
        }

        /**
         * The remaining callbacks are explicit no-ops; only the overrides above drive the adapter.
         */
        override fun onEvents(player: Player, events: Player.Events) = Unit
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) = Unit
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: @Player.MediaItemTransitionReason Int) = Unit
        @Deprecated("Deprecated in Java")
        override fun onLoadingChanged(isLoading: Boolean) = Unit
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = Unit
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = Unit
        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: @Player.PlaybackSuppressionReason Int) = Unit
        override fun onTracksChanged(tracks: Tracks) = Unit
        override fun onPlayerErrorChanged(error: PlaybackException?) = Unit
        override fun onIsLoadingChanged(isLoading: Boolean) = Unit
        override fun onIsPlayingChanged(isPlaying: Boolean) = Unit
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit
        override fun onTimelineChanged(timeline: Timeline, reason: @Player.TimelineChangeReason Int) = Unit
        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) = Unit
        override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) = Unit
        override fun onAudioSessionIdChanged(audioSessionId: Int) = Unit
        override fun onVolumeChanged(volume: Float) = Unit
        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) = Unit
        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) = Unit
        override fun onCues(cues: CueGroup) = Unit
        override fun onVideoSizeChanged(videoSize: VideoSize) = Unit
        override fun onSurfaceSizeChanged(width: Int, height: Int) = Unit
        override fun onRenderedFirstFrame() = Unit
        @Deprecated("Deprecated in Java")
        override fun onCues(cues: List<Cue>) = Unit
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit
        @Deprecated("Deprecated in Java")
        override fun onPositionDiscontinuity(reason: Int) = Unit

        override fun onRepeatModeChanged(repeatMode: Int) = Unit
        override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) = Unit
        override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) = Unit
        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) = Unit
        override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) = Unit
        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) = Unit

        /**
         * Called by destroyListeners after the listener is removed from the player.
         */
        fun onDestroy() {
            adapter = null
        }
    }
}
