package com.garlano.ituner.media.player.listeners

interface RemoteConnectionListener {
    fun onConnectionChanged(connected: Boolean, wasPlaying: Boolean)
}
