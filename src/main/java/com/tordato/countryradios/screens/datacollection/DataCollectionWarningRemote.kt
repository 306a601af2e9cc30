/*
 * Decides from the Remote Config key POPUP_CONSENT_WARNING whether, where and with which title the
 * data-collection consent dialog appears. getRemoteDialogVersion maps the numeric value to a
 * DialogVersion and falls back to None. showDynamicDialog checks a shared-preferences flag,
 * matches the version against the calling origin, builds a title and hands off to showDialog.
 * showDialog sets that flag and shows DataCollectionWarningDialog under a fixed fragment tag, and
 * wasDialogDisplayed reads the flag back from the app's default preferences file.
 */
package com.tordato.countryradios.screens.datacollection

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import radio.serbia.R

object DataCollectionWarningRemote {

    fun getRemoteDialogVersion(): DialogVersion {
        // Any Throwable while reading config is swallowed and ends in None.
        try {
            val config = FirebaseRemoteConfig.getInstance()
            // Only a key present in the config is read; otherwise control falls through to None.
            if (config.all.containsKey("POPUP_CONSENT_WARNING")) {
                // E.g. a value of 3 selects MainActivityShort, while 0, 5 or a negative number
                // give None.
                return when (config.getValue("POPUP_CONSENT_WARNING").asLong()) {
                    1L -> DialogVersion.MainActivityLongTitle
                    2L -> DialogVersion.MainActivityLongTitleWithClose
                    3L -> DialogVersion.MainActivityShort
                    4L -> DialogVersion.AfterRadioPlay
                    else -> DialogVersion.None // Config value is 0 or other - we hide it
                }
            }
        } catch (e: Throwable) {
        }

        return DialogVersion.None // Return "None", if config value is not valid
    }

    /**
     * Re-reads config on each call and returns true for versions 1 to 4 regardless of origin,
     * unlike showDynamicDialog.
     */
    fun shouldDisplayDialog(): Boolean {
        return when (getRemoteDialogVersion()) {
            DialogVersion.None -> false
            else -> true
        }
    }

    enum class DialogVersion {
        None, // Config value is 0 or other - we hide it
        MainActivityLongTitle, // Config value is 1
        MainActivityLongTitleWithClose, // Config value is 2
        MainActivityShort, // Config value is 3
        AfterRadioPlay // Config value is 4
    }

    fun showDialog(
        activity: AppCompatActivity,
        title: String,
        showContinueMiddle: Boolean,
        showClose: Boolean
    ) {
        val resources = activity.application
        // If a dialog with this tag is already attached, no second copy is shown and the flag is
        // left as it was.
        if (activity.supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG") != null) {
            return
        }

        // Same file and key that wasDialogDisplayed reads, so setting the flag here stops
        // showDynamicDialog from showing the dialog again.
        val sharedPree = resources.getSharedPreferences(
            resources.packageName + "_preferences",
            Context.MODE_PRIVATE
        )

        val editor = sharedPree.edit()
        editor.putBoolean("pref_tops_menu_dialog_displayed", true)
        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // following wasDialogDisplayed already sees true.
        editor.apply()

        // The dialog gets its title and button options only through these bundle keys, so they
        // must match the keys it reads.
        val args = bundleOf(
            "topsmenu.dialog.title" to title,
            "topsmenu.dialog.continue_middle" to showContinueMiddle,
            "topsmenu.dialog.show_close" to showClose
        )
        val dialog = DataCollectionWarningDialog().apply { arguments = args }
        dialog.show(activity.supportFragmentManager, "TOPS_MENU_DIALOG")
    }

    // origin: 1 = main activity, 2 = after a radio started playing
    fun showDynamicDialog(activity: AppCompatActivity, origin: Int) {
        val resources = activity.application
        // The flag is checked before config is read, so nothing else runs once the dialog has been
        // shown.
        if (wasDialogDisplayed(resources)) {
            return
        }

        val dialogVersion = getRemoteDialogVersion()

        // E.g. AfterRadioPlay with origin 1 returns below without a dialog, while with origin 2 it
        // continues.
        val shouldDisplayDialog = when (dialogVersion) {
            DialogVersion.None -> false
            DialogVersion.MainActivityLongTitle, DialogVersion.MainActivityLongTitleWithClose, DialogVersion.MainActivityShort ->
                origin == 1
            DialogVersion.AfterRadioPlay ->
                origin == 2
        }

        if (!shouldDisplayDialog) {
            return
        }

        when (dialogVersion) {
            // None has already returned above, so this branch does nothing.
            DialogVersion.None -> {
                // Do nothing
            }
            DialogVersion.MainActivityLongTitle -> {
                val appName = activity.getString(R.string.app_name)
                val title = activity.getString(R.string.TRANS_POPUP_PRIVACY_TITLE, appName)
                showDialog(activity, title, false, false)
            }
            DialogVersion.MainActivityLongTitleWithClose -> {
                val appName = activity.getString(R.string.app_name)
                val title = activity.getString(R.string.TRANS_POPUP_PRIVACY_TITLE, appName)
                // Same title as MainActivityLongTitle; only the close option differs.
                showDialog(activity, title, false, true)
            }
            DialogVersion.MainActivityShort -> {
                val title = activity.getString(R.string.app_header_name)
                showDialog(activity, title, false, false)
            }
            DialogVersion.AfterRadioPlay -> {
                val title = activity.getString(R.string.TRANS_POPUP_PRIVACY_AFTER_SUCCESS)
                // Only this version sets showContinueMiddle to true.
                showDialog(activity, title, true, false)
            }
        }
    }

    /**
     * Defaults to false when the key is absent, i.e. until showDialog has stored it.
     */
    fun wasDialogDisplayed(application: Application): Boolean {
        return application.getSharedPreferences(
            application.packageName + "_preferences",
            Context.MODE_PRIVATE
        ).getBoolean("pref_tops_menu_dialog_displayed", false)
    }
}
