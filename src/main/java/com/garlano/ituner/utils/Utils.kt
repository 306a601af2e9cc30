/*
 * Groups small stateless helpers: readers for the current time, duration and clock formatting of
 * second counts, intents that share the app or search for a song to buy, an equalizer preset
 * picker, and a toast that can be called from any thread. The equalizer dialog reads and writes
 * the chosen preset through PreferencesHelpers and announces each change with EventsHelper.
 */
package com.garlano.ituner.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object Utils {
    @JvmStatic
    val currentDate: Date
        get() {
            // The returned Date holds the same instant as a plain Date(); the UK locale affects
            // only the calendar's fields, not the time value.
            val date = Date()
            val cal = GregorianCalendar(Locale.UK)
            cal.timeInMillis = date.time
            return cal.time
        }

    @JvmStatic
    val currentTimeInSeconds: Long
        get() = System.currentTimeMillis() / 1000

    @JvmStatic
    fun share(context: Context, appName: String, metaSourceTitle: String) {
        val url = AppSettingsManager.getAppStoreUrl()
        // The resource format takes three arguments in this order: source title, app name, store
        // URL.
        val shareMessage = context.getString(
            R.string.TRANS_SHARE_TEXT_SOURCE_COUNTRY_RADIOS,
            metaSourceTitle, appName, url
        )

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.action = Intent.ACTION_SEND
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        emailIntent.type = "text/plain"

        context.startActivity(emailIntent)
    }

    fun buySong(context: Context, metadataString: String?, musicName: String?, musicArtist: String?) {
        // Raw metadata takes priority. Only when it is null or empty does the search fall back to
        // "name artist", and only when both values are non-null; otherwise nothing is launched.
        // Uri.encode escapes the text for use in the URL.
        if (metadataString != null && metadataString.isNotEmpty()) {
            try {
                val url = context.getString(R.string.url_buy_song, Uri.encode(metadataString))
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                context.startActivity(i)
            } catch (ex: Throwable) {
            }
        } else if (musicName != null && musicArtist != null) {
            val url =
                context.getString(R.string.url_buy_song, Uri.encode("$musicName $musicArtist"))
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            context.startActivity(i)
        }
    }

    /**
     * Below one hour this prints total minutes (argument 2); otherwise it prints hours and
     * zero-padded remaining minutes. For example, 125 s gives "2m" and 4500 s gives "1h 15m".
     * Formatting uses the default locale.
     */
    fun makeDurationMinutesString(secondsFromStart: Long): String = String.format(
        if (secondsFromStart < 3600)
            "%2\$dm" /* m */
        else
            "%1\$dh %3\$02dm" /* h m */,
        secondsFromStart / 3600,
        secondsFromStart / 60,
        (secondsFromStart / 60) % 60
    )

    /**
     * Locale.ROOT keeps ASCII digits. The split at 3600 works the same way: 125 s gives "2:05"
     * (total minutes, then seconds mod 60), and 3725 s gives "1:02:05".
     */
    fun makeTimeString(secondsFromStart: Long): String = String.format(
        Locale.ROOT,
        if (secondsFromStart < 3600)
            "%2\$d:%5\$02d" /* m:s */
        else
            "%1\$d:%3\$02d:%5\$02d" /* h:m:s */,
        secondsFromStart / 3600,
        secondsFromStart / 60,
        (secondsFromStart / 60) % 60,
        secondsFromStart,
        secondsFromStart % 60
    )

    fun showEqualizerDialog(context: Context) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(context.getString(R.string.TRANS_EQUALIZER))

        val adapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        adapter.add(context.getString(R.string.TRANS_EQUALIZER_OFF))
        // The Equalizer is used only to list preset names and is disabled afterwards. Adapter
        // position i+1 matches preset i because position 0 holds the off entry.
        val equalizer = Equalizer(0, 1)
        val presets = equalizer.numberOfPresets
        for (i in 0 until presets) {
            adapter.add(equalizer.getPresetName(i.toShort()))
        }
        equalizer.enabled = false

        dialog.setNegativeButton(android.R.string.ok) { d, which -> d.dismiss() }

        val appContext = context.applicationContext
        val key = "-1"
        // The stored value must parse as a Short; when the preference is absent, the "-1" default
        // selects the off entry.
        val presetString = PreferencesHelpers.getStringSetting(appContext, R.string.pref_key_eq, key)
        // Index 0 is the "off" entry, so stored preset -1 maps to the first item
        val currentPresetNumber = presetString.toShort() + 1
        // Each tap stores the position minus one, so "off" saves "-1", and then broadcasts the
        // change; the dialog stays open until OK is pressed.
        dialog.setSingleChoiceItems(adapter, currentPresetNumber, {d: DialogInterface, id: Int ->
            PreferencesHelpers.setStringSetting(appContext, R.string.pref_key_eq, (id - 1).toString() + "")
            EventsHelper.sendEvent(context, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        })

        dialog.create().show()
    }

    fun showToast(context: Context, message: String) {
        if (message.isEmpty()) {
            return
        }

        // Posting to the main looper lets callers on any thread show a toast; empty messages have
        // already been dropped above.
        val mainThreadHandler = Handler(Looper.getMainLooper())
        mainThreadHandler.post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }
}
