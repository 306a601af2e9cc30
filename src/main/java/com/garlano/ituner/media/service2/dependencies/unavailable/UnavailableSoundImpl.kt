/*
 * Plays a bundled asset MP3 through one MediaPlayer, and one lock keeps play, stop and release
 * from interleaving. Each play releases the previous player first, and onComplete fires from the
 * completion listener.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

class UnavailableSoundImpl(
    private val context: Context
) : UnavailableSound {

    private val stateLock = Any()

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Play station not available sound.
     */
    override fun playWarning(onComplete: () -> Unit) {
        synchronized(stateLock) {
            mediaPlayer?.release()
            val assets = context.assets
            val file = assets.openFd("station_not_available.mp3")
            try {
                MediaPlayer().apply {
                    // Stored before prepare, so if prepare throws IOException the unprepared
                    // player is still freed by the next play or release.
                    mediaPlayer = this
                    setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    isLooping = false
                    setOnCompletionListener {
                        onComplete()
                    }
                    prepare()
                    start()
                }
            } catch (e: IOException) {
                Log.d(TAG, "Error playing the unavailable sound")
            }
        }
    }

    override fun release() {
        synchronized(stateLock) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun stopWarning() {
        synchronized(stateLock) {
            try {
                // Stopping in an invalid state, such as after a failed prepare, throws
                // IllegalStateException, which is only printed. The player stays held until
                // release.
                mediaPlayer?.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
}
