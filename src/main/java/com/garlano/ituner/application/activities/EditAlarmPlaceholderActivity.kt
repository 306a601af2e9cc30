package com.garlano.ituner.application.activities

import android.app.Activity
import android.os.Bundle

/**
 * The show intent of the system's next-alarm display: opens the app, where the alarm is set in
 * settings, and closes itself.
 */
class EditAlarmPlaceholderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let(::startActivity)
        finish()
    }
}
