package com.garlano.ituner.cast

import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.Observable

/**
 * A player on a remote (cast) device; playback moves to it while it is connected.
 */
interface RemoteMediaPlayer : AbstractMediaPlayer {

    enum class ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTING, NOT_CONNECTED
    }

    fun observeConnectionStatus(): Observable<ConnectionStatus>
}
