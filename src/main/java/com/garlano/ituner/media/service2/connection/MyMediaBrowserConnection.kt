/*
 * Binds to one media browser service and keeps a MediaControllerCompat for its session while the
 * binding lasts. connect() starts the binding; on success the controller is built from the
 * browser's session token and gets the controller callback, the connection listener is told, and
 * the current playback state and metadata are pushed to every data listener at once. Later changes
 * reach the data listeners through the same callback. A suspended or failed connection, or a
 * destroyed session, all end in onDisconnected, which drops the controller and tells the
 * connection listener.
 */
package com.garlano.ituner.media.service2.connection

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Connects to a MediaBrowserService and hands its session's controller, playback state and
 * metadata to the listeners.
 */
class MyMediaBrowserConnection(private val context: Context, service: Class<*>) {

    interface ConnectionListener {
        fun onConnected(mediaController: MediaControllerCompat)
        fun onDisconnected()
    }

    interface DataListener {
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
    }

    /**
     * Non-null only between onConnected and the next disconnect or onDisconnected; read it as null
     * at any other time.
     */
    var mediaController: MediaControllerCompat? = null
        private set

    private var connectionListener: ConnectionListener? = null
    /**
     * Listeners are only ever added, and every one receives each state and metadata change.
     */
    private val dataListeners = mutableListOf<DataListener>()

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            dataListeners.forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            dataListeners.forEach { it.onMetadataChanged(metadata) }
        }

        // A destroyed session is handled like a lost connection.
        override fun onSessionDestroyed() = onDisconnected()
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The session token is read here, after the browser has connected. The mediaBrowser
            // property is declared further down, but it is set in the constructor before any
            // callback can run.
            val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
            controller.registerCallback(controllerCallback)
            mediaController = controller
            connectionListener?.onConnected(controller)
            // Replays the state and metadata the session already holds, so listeners get values
            // now rather than only at the next change. The connection listener is told before this
            // replay.
            controllerCallback.onPlaybackStateChanged(controller.playbackState)
            controllerCallback.onMetadataChanged(controller.metadata)
        }

        override fun onConnectionSuspended() = onDisconnected()

        override fun onConnectionFailed() = onDisconnected()
    }

    /**
     * The last argument is null, so no root hints are sent to the service.
     */
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, ComponentName(context, service), connectionCallback, null)

    fun setConnectionListener(listener: ConnectionListener) {
        connectionListener = listener
    }

    fun addMediaControllerListener(listener: DataListener) {
        dataListeners += listener
    }

    fun connect() {
        // Calls connect only when the browser is not already connected.
        if (!mediaBrowser.isConnected) mediaBrowser.connect()
    }

    /**
     * Unlike onDisconnected, this does not notify the connection listener; the caller that
     * disconnects is expected to know.
     */
    fun disconnect() {
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        mediaBrowser.disconnect()
    }

    /**
     * Shared ending for suspension, failure and session destruction: unregisters the callback
     * before dropping the controller, so the old controller stops calling into this object.
     */
    private fun onDisconnected() {
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        connectionListener?.onDisconnected()
    }
}
