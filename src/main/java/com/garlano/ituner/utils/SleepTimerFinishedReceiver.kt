/*
 * Handles the broadcast sent when the sleep timer runs out: it clears the timer state through
 * UserSleepTimerUseCase, then stops playback. Senders build the intent with intent(), which sets
 * ACTION_STOP_TIMER, the only action onReceive acts on; other actions and null arguments are
 * ignored.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver

class SleepTimerFinishedReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_STOP_TIMER = "com.tordato.action.ACTION_STOP_TIMER"

        fun intent(context: Context): Intent {
            return Intent(context, SleepTimerFinishedReceiver::class.java).also {
                it.action = ACTION_STOP_TIMER
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null) return
        if(intent == null) return

        when (intent.action) {
            ACTION_STOP_TIMER -> {
                // The timer has run out: its started timestamp goes back to 0 and its notification
                // is removed.
                UserSleepTimerUseCase.cancelSleepTimer(
                    context,
                    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                )
                // Stops playback by sending the ACTION_STOP media-button command to whatever
                // handles the app's media buttons, instead of reaching the player directly.
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_STOP
                ).send()
            }
        }
    }
}
