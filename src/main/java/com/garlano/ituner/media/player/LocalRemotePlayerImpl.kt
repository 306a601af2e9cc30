/*
 * Routes most playback commands to whichever player is current, local or remote, and changes that
 * player when the remote player's connection status changes. While connecting or disconnecting,
 * the connection observer saves whether playback was running and at what position. On CONNECTED or
 * NOT_CONNECTED it calls switchPlayer, which resets the old player, swaps currentPlayer and
 * prepares the last item on the new one with that saved state. Both players report state to one
 * inner listener that forwards to stateListener, while only the local player reports metadata.
 * release frees both players and ends connection observing.
 */
package com.garlano.ituner.media.player

import android.content.Context
import android.util.Log

import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.media.player.LocalRemotePlayer.ItemInfo
import com.garlano.ituner.media.player.LocalRemotePlayer.PlaybackLocation
import com.garlano.ituner.media.player.cast.GoogleCastPlayerAdapter
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.equalizer.AndroidNativeEqualizer
import com.garlano.mytunercustomplayer.exoplayer.ExoPlayerAdapter
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.CompositeDisposable

private val TAG = LocalRemotePlayerImpl::class.java.simpleName

/**
 * Marks that no position was saved during a connection change.
 */
private val POSITION_UNDEFINED = -1L

class LocalRemotePlayerImpl(
        val context: Context,
        val localPlayer: AbstractMediaPlayer,
        val remotePlayer: RemoteMediaPlayer?
) : LocalRemotePlayer {


    companion object {

        /**
         * Builds the default wiring with a local player that has an equalizer and a cast remote
         * player, so remotePlayer is never null on this path.
         */
        fun create(context: Context): LocalRemotePlayerImpl {
            val equalizer = AndroidNativeEqualizer()
            val localPlayer = ExoPlayerAdapter(context, equalizer, true)
            val remotePlayer = GoogleCastPlayerAdapter(context = context)

            return LocalRemotePlayerImpl(context, localPlayer, remotePlayer)
        }

    }


    /**
     * One listener shared by both players, so callers attach once and still receive events after a
     * switch.
     */
    private val internalListener = InternalPlayerListener()

    private val rxDisposable = CompositeDisposable()
    /**
     * Always changed together with currentPlayer through updatePlaybackLocation.
     */
    private var playbackLocation: PlaybackLocation
    /**
     * lateinit because it is first assigned by updatePlaybackLocation in init.
     */
    private lateinit var currentPlayer: AbstractMediaPlayer
    /**
     * Last item given to prepareDataSource, which switchPlayer replays on the new player. Null
     * means there is nothing to replay.
     */
    private var currentItem: ItemInfo? = null

    /**
     * Saved at CONNECTING or DISCONNECTING and consumed by switchPlayer. Both fields are cleared
     * after each switch so a later direct switch does not reuse them.
     */
    private var wasPlayingDuringConnectionChange = false
    private var currentPositionDuringConnectionChange = POSITION_UNDEFINED


    init {
        // Starts local. The remote player only becomes current once the observer sees CONNECTED.
        playbackLocation = PlaybackLocation.LOCAL
        updatePlaybackLocation(playbackLocation)

        localPlayer.setOnStateListener(internalListener)
        localPlayer.setOnMetadataListener(internalListener)

        remotePlayer?.apply {
            setOnStateListener(internalListener)
            // Remote metadata is not forwarded.
            setOnMetadataListener(null)
        }



        // Subscribed after currentPlayer is set, since a status handler calls isPlaying,
        // getCurrentPosition or switchPlayer, which read it.
        observeRemotePlayerConnection()
    }


    private fun observeRemotePlayerConnection() {
        // Without a remote player nothing is observed and playback stays local.
        if (remotePlayer == null) {
            return
        }

        val disposable = remotePlayer.observeConnectionStatus().subscribe({ it ->
            when (it) {
                RemoteMediaPlayer.ConnectionStatus.CONNECTING,
                RemoteMediaPlayer.ConnectionStatus.DISCONNECTING -> {
                    // Saved while the outgoing player is still current. Example: if it is playing
                    // at position 42000, CONNECTED later calls prepareAsync(true, 42000) on the
                    // remote player.
                    wasPlayingDuringConnectionChange = isPlaying()
                    currentPositionDuringConnectionChange = getCurrentPosition()
                }
                RemoteMediaPlayer.ConnectionStatus.CONNECTED -> {
                    // switchPlayer reads the saved fields, so it must run before they are cleared.
                    // The listener gets the pre-switch playing flag.
                    switchPlayer(PlaybackLocation.REMOTE)
                    remoteConnectionListener?.onConnectionChanged(true, wasPlayingDuringConnectionChange)

                    wasPlayingDuringConnectionChange = false
                    currentPositionDuringConnectionChange = POSITION_UNDEFINED
                }
                RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED -> {
                    // Falls back to the local player with the same saved state.
                    switchPlayer(PlaybackLocation.LOCAL)
                    remoteConnectionListener?.onConnectionChanged(false, wasPlayingDuringConnectionChange)

                    wasPlayingDuringConnectionChange = false
                    currentPositionDuringConnectionChange = POSITION_UNDEFINED
                }
                else -> {
                    // Unhandled
                }
            }
        }, { error ->
            Log.e(TAG, "Error while observing remote player connection", error)
            // An observer error is handled like a disconnect. After onError the stream ends, so no
            // later status change is seen.
            switchPlayer(PlaybackLocation.LOCAL)
            remoteConnectionListener?.onConnectionChanged(false, wasPlayingDuringConnectionChange)

            wasPlayingDuringConnectionChange = false
            currentPositionDuringConnectionChange = POSITION_UNDEFINED
        })
        // Kept so release can dispose the subscription.
        rxDisposable.add(disposable)
    }

    override var metadataListener: MetadataListener? = null
        set(value) {
            field = value
            // A new listener immediately gets the local player's current ICY metadata instead of
            // waiting for the next update.
            sendMetadataOnSubscription()
        }
    override var remoteConnectionListener: RemoteConnectionListener? = null
    override var stateListener: PlayerStateListener? = null



    private fun sendMetadataOnSubscription() {
        // Returns early while remote is current, matching the remote player having no metadata
        // listener.
        if (!isUsingLocalPlayer()) {
            Log.d(TAG, "Not using local player, abort subscription")
            return
        }

        val metadata = localPlayer.icyMetadata
        metadataListener?.onMetadataUpdate(metadata)
    }

    private fun updatePlaybackLocation(location: PlaybackLocation) {
        playbackLocation = location
        currentPlayer = when (location) {
            PlaybackLocation.LOCAL -> localPlayer
            // REMOTE requires a non-null remotePlayer, because !! throws NullPointerException
            // otherwise.
            PlaybackLocation.REMOTE -> remotePlayer!!
        }
    }

    /**
     * Forwards events from whichever player fires them, and events from the non-current player are
     * not filtered out.
     */
    inner class InternalPlayerListener : AbstractMediaPlayer.OnStateListener, AbstractMediaPlayer.OnMetadataListener {
        override fun onMetadataUpdate(metadata: String) {
            metadataListener?.onMetadataUpdate(metadata)
        }


        override fun onError(playerTag: String, what: Int, extra: Int) {
            stateListener?.onError(playerTag, what, extra)
        }

        override fun onPrepared() {
            stateListener?.onPrepared()
        }

        override fun onBufferingChanged(isBuffering: Boolean) {
            stateListener?.onBufferingChanged(isBuffering)
        }

        override fun onPlayPauseChanged() {
            // Reads isPlaying from the current player at event time, since the event carries no
            // value.
            stateListener?.onPlayPauseChanged(isPlaying())
        }

        override fun onSeekComplete() {
            stateListener?.onSeekComplete()
        }

        override fun onCompletion() {
            stateListener?.onCompletion()
        }
    }


    /*
     * ----------------------------------------------------
     * Player states
     * ----------------------------------------------------
     */
    override fun getCurrentPosition(): Long {
        return currentPlayer.currentPosition
    }

    override fun getDuration(): Long {
        return currentPlayer.duration
    }

    override fun initEqualizer() {
        // Equalizer calls always go to the local player, whatever the current location.
        localPlayer.initEqualizer()
    }

    override fun isBuffering(): Boolean {
        return currentPlayer.isBuffering()
    }

    override fun isPlaying(): Boolean {
        return currentPlayer.isPlaying()
    }

    override fun isUsingLocalPlayer(): Boolean {
        return playbackLocation == PlaybackLocation.LOCAL
    }


    /*
     * ----------------------------------------------------
     * Player actions - setup
     * ----------------------------------------------------
     */

    override fun prepareDataSource(itemToPlay: ItemInfo) {
        // Stored first so a later switchPlayer can prepare this item on the other player.
        currentItem = itemToPlay
        currentPlayer.reset()
        currentPlayer.setDataSource(itemToPlay.streamToPlay, itemToPlay.title, itemToPlay.subtitle, itemToPlay.imageUrl)

        try {
            // First argument fills the slot where switchPlayer passes the saved playing flag, here
            // true. No position is saved.
            currentPlayer.prepareAsync(true, POSITION_UNDEFINED)
        } catch (e: UnsupportedStreamTypeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // Reported as an error tagged LOCAL, with the exception's content type as extra.
            // currentItem stays set.
            stateListener?.onError("LOCAL", 777, e.exoplayerContentType)
        }
    }

    override fun release() {
        localPlayer.release()
        remotePlayer?.release()
        // clear disposes the connection subscription, so no further automatic switches happen.
        rxDisposable.clear()
    }

    override fun reset() {
        currentPlayer.reset()
    }

    override fun seekToDefaultPosition() {
        currentPlayer.seekToDefaultPosition()
    }

    override fun seekTo(position: Long) {
        currentPlayer.seekTo(position)
    }

    override fun stop() {
        // Stop is carried out as a reset of the current player, the same as reset().
        currentPlayer.reset()
    }

    override fun pause() {
        currentPlayer.pause()
    }

    override fun play() {
        currentPlayer.play()
    }


    /*
     * ----------------------------------------------------
     * Player features
     * ----------------------------------------------------
     */

    override fun setEqualizerPreset(preset: Short) {
        localPlayer.setEqualizerPreset(preset)
    }

    override fun setVolume(volume: Float) {
        currentPlayer.setVolume(volume)
    }

    override fun switchPlayer(newLocation: PlaybackLocation) {
        FirebaseCrashlytics.getInstance().log("Changing LocalRemotePlayer  from=$playbackLocation  to=$newLocation")
        // Runs on the outgoing player, since currentPlayer still refers to it until
        // updatePlaybackLocation.
        currentPlayer.reset()

        updatePlaybackLocation(newLocation)

        // With no item yet, the switch only changes location. Outside a connection change, the
        // saved values are false and POSITION_UNDEFINED. Switching to the location already in use
        // still resets and prepares the item again.
        currentItem?.let { item ->
            currentPlayer.setDataSource(item.streamToPlay, item.title, item.subtitle, item.imageUrl)
            currentPlayer.prepareAsync(wasPlayingDuringConnectionChange, currentPositionDuringConnectionChange)
        }
    }

}
