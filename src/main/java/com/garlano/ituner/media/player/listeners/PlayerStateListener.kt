package com.garlano.ituner.media.player.listeners

interface PlayerStateListener {
    fun onError(tag: String, what: Int, extra: Int)
    fun onPrepared()
    fun onBufferingChanged(isBuffering: Boolean)
    fun onPlayPauseChanged(isPlaying: Boolean)
    fun onSeekComplete()
    fun onCompletion()
}
