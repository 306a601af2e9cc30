package com.garlano.ituner.media.player.cast

import android.content.Context
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The cast target. The Cast framework here (a stand-in, see README) discovers no receiver, so no
 * cast session starts: the status stays NOT_CONNECTED and LocalRemotePlayerImpl keeps playing
 * locally. What was handed to it is kept, as a receiver would be given it.
 */
class GoogleCastPlayerAdapter(context: Context) : RemoteMediaPlayer {
    private val status = BehaviorSubject.create<RemoteMediaPlayer.ConnectionStatus>()
    private var url: String? = null
    private var playing = false
    private var position = 0L
    private var stateListener: AbstractMediaPlayer.OnStateListener? = null

    override fun observeConnectionStatus(): Observable<RemoteMediaPlayer.ConnectionStatus> = status

    override fun setDataSource(url: String, user: String?, password: String?, userAgent: String?) { this.url = url }
    override fun prepareAsync(shouldPlay: Boolean, safeSeekPosition: Long) {
        position = maxOf(safeSeekPosition, 0L)
        playing = shouldPlay && url != null
        stateListener?.onPrepared()
    }
    override fun reset() { url = null; playing = false; position = 0L }
    override fun play() { playing = url != null; stateListener?.onPlayPauseChanged() }
    override fun pause() { playing = false; stateListener?.onPlayPauseChanged() }
    override fun isPlaying() = playing
    override fun isBuffering() = false
    override fun release() = status.onComplete()
    override fun getCurrentPosition() = position
    override fun getDuration() = 0L
    override fun seekTo(position: Long) { this.position = position }
    override fun seekToDefaultPosition() { position = 0L }
    override fun setVolume(volume: Float) {}
    override fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) { stateListener = listener }
    override fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?) {}
    override fun getIcyMetadata() = ""
    override fun setEqualizerPreset(preset: Short) {}
    override fun initEqualizer() {}
}
