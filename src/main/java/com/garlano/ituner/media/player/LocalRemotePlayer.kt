/*
 * Declares one playback facade over a local and a remote player. Callers set a stream, control
 * transport and volume, and read position, and the same calls apply at either location. Three
 * listener slots report metadata, player state and remote connection changes.
 */
package com.garlano.ituner.media.player

import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener

interface LocalRemotePlayer {

    /**
     * Selects which underlying player receives the facade's commands.
     */
    enum class PlaybackLocation {
        LOCAL,
        REMOTE
    }


    /**
     * Contains the stream's properties to play
     */
    class ItemInfo(
            val streamToPlay: String,
            val isSeekable: Boolean,
            val title: String,
            val subtitle: String,
            val imageUrl: String
    )


    fun prepareDataSource(itemInfo: ItemInfo)

    fun play()
    fun pause()
    fun stop()
    fun reset()
    fun release()

    fun seekToDefaultPosition()
    fun seekTo(position: Long)

    fun getCurrentPosition(): Long
    fun getDuration(): Long

    fun initEqualizer()
    fun isBuffering(): Boolean
    fun isPlaying(): Boolean
    fun isUsingLocalPlayer(): Boolean

    fun setEqualizerPreset(preset: Short)
    fun setVolume(volume: Float)

    /**
     * Changes which underlying player is current.
     */
    fun switchPlayer(location: PlaybackLocation)


    var metadataListener: MetadataListener?
    var remoteConnectionListener: RemoteConnectionListener?
    var stateListener: PlayerStateListener?
}
