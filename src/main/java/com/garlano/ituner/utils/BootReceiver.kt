/*
 * Restores the user's alarm once the device finishes booting, because alarms registered with
 * AlarmManager do not survive a reboot. The schedule is rebuilt from saved preferences through
 * UserAlarmUseCase.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceive() was activated with action: ${intent?.action}")
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                context?.let(UserAlarmUseCase::scheduleAlarm)
            }
        }
    }
}
