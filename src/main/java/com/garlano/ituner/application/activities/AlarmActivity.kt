/*
 * Runs an alarm screen that can appear over the lock screen, shows what the media service is
 * playing, and lets the user dismiss, snooze or keep listening. onCreate inflates the views, sets
 * window flags, wires the buttons and builds a MyMediaBrowserConnection to MediaService2. It
 * registers one MediaSessionListener as both the connection listener and the data listener.
 * onStart draws the views once and then connects, and onStop disconnects. Connection, playback and
 * metadata callbacks all feed back into updateViews, which re-reads the controller each time.
 */
package com.garlano.ituner.application.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.itunerlib.R
import com.garlano.itunerlib.databinding.ActivityAlarmBinding
import com.tordato.picasso.transformations.BlurTransformation
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import timber.log.Timber

class AlarmActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAlarmBinding
    /**
     * Assigned only at the end of onCreate, after its listeners are registered; the click
     * handlers, updateViews, onStart and onStop all read it.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    private fun configureButtons() {
        binding.btnDismissAlarm.setOnClickListener {
            val mediaController = mediaBrowserConnection.mediaController
            // Before the connection has a controller this is null, so nothing is stopped, but the
            // activity still finishes.
            mediaController?.transportControls?.stop()
            finishActivityCompat()
        }

        binding.btnSnoozeAlarm.setOnClickListener {
            val mediaController = mediaBrowserConnection.mediaController
            mediaController?.transportControls?.stop()
            // Playback is stopped before the snooze is scheduled, then the task is closed the same
            // way as dismiss.
            AlarmScheduler.snoozeAlarm(this)
            finishActivityCompat()
        }

        binding.btnKeepPlaying.setOnClickListener {
            // Unlike dismiss and snooze, playback is not stopped: this activity finishes and the
            // app's launcher intent is started from the application context. A null launch intent
            // is skipped, and any throwable is logged instead of crashing.
            finish()

            try {
                val packageName = this.packageManager
                        .getLaunchIntentForPackage(this.packageName)
                packageName?.run {
                    applicationContext.startActivity(this)
                }
            } catch (t: Throwable) {
                Timber.e(t, "Unexpected error while relaunching app")
            }
        }
    }

    private fun finishActivityCompat() {
        // Also removes the task from recents, not just this activity.
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // enable the activity to show up on screen when the screen is off
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        configureButtons()

        // connect to the MediaBrowserService
        val mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java)
        // The weak reference means callbacks arriving after the activity is collected do nothing.
        val mediaSessionListener = MediaSessionListener(WeakReference(this))

        with(mediaBrowserConnection) {
            setConnectionListener(mediaSessionListener)
            addMediaControllerListener(mediaSessionListener)
        }

        this.mediaBrowserConnection = mediaBrowserConnection
    }

    private fun showEmptyPlaceholder() {
        // Used when there is no controller or no playable; the welcome text is formatted with the
        // app name.
        binding.tvTitle.text = getString(R.string.TRANS_WELCOME_COUNTRY_RADIOS, getString(R.string.app_name))
        binding.tvSubtitle.text = ""
        binding.ivIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations)
    }

    private fun showPlayableData(title: CharSequence?, subtitle: CharSequence?, artwork: String?) {
        // Two independent loads: one for the icon, and one blurred to the background view's
        // current width and height.
        if (artwork != null && artwork.isNotEmpty()) {
            Picasso.get()
                    .load(artwork)
                    .into(binding.ivIcon)
            Picasso.get()
                    .load(artwork)
                    .transform(BlurTransformation(binding.ivSpBlurredBg.width, binding.ivSpBlurredBg.height))
                    .into(binding.ivSpBlurredBg)
        } else {
            // Without artwork only the icon is reset; the blurred background keeps whatever it
            // last showed.
            binding.ivIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations)
        }
        binding.tvTitle.text = title ?: ""
        binding.tvSubtitle.text = subtitle ?: ""
    }

    private fun updateViews() {
        val mediaController = mediaBrowserConnection.mediaController
        if (mediaController == null) {
            showEmptyPlaceholder()
            return
        }

        val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController.metadata)
        if (playable == null) {
            showEmptyPlaceholder()
            return
        }

        val metadata = playable.metadata
        val artworkUrl = metadata?.albumCoverUrl ?: ""
        val fallbackArtworkUrl = playable.artworkUrl
        // Cover URL wins, then the playable's own artwork. For example, an empty cover and "a.jpg"
        // give "a.jpg", while both empty give null, which leads to the placeholder icon.
        val finalImageUrl = if (artworkUrl.isNotEmpty()) artworkUrl else if (fallbackArtworkUrl.isNotEmpty()) fallbackArtworkUrl else null

        // A non-empty display string replaces the playable's subtitle as the second line.
        val displayString: CharSequence = metadata?.displayString ?: ""
        showPlayableData(playable.title,
                if (displayString.isNotEmpty()) displayString else playable.subtitle,
                finalImageUrl)
    }

    override fun onStart() {
        super.onStart()
        // Draws immediately with whatever controller exists, so the screen is filled before
        // connecting; onConnected redraws once the controller is available.
        updateViews()
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    class MediaSessionListener(val owner: WeakReference<AlarmActivity>) :
            MyMediaBrowserConnection.ConnectionListener, MyMediaBrowserConnection.DataListener {

        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.let {
                Timber.d("onConnected()")
                // AlarmService is stopped only once the activity holds a controller, and the views
                // are then redrawn from the connected session.
                it.stopService(Intent(it, AlarmService::class.java))
                it.updateViews()
            }
        }

        override fun onDisconnected() {
            // Only logs; the views are left as they were.
            owner.get()?.let {
                Timber.d("onDisconnected()")
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.updateViews()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.updateViews()
        }
    }
}
