/*
 * Rewrites a stream address: each query parameter whose value is exactly the placeholder becomes
 * "app:" plus an uppercase UUID, and other parameters pass through. The UUID is read from a
 * preference, or generated and saved when none is stored.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.app.Application
import android.net.Uri
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Locale
import java.util.UUID

class CrpPeruModifier(
    private val application: Application
) : StreamModifier {

    /**
     * Generates a UUID only when the lookup returns null, and saves it under the same key it
     * reads.
     */
    private fun getTritonUuid(): String {
        return PreferencesHelpers.getStringSetting(application, R.string.pref_key_other_crp_triton_lsid, null) ?: run {
            UUID.randomUUID().toString().uppercase(Locale.US).also {
                PreferencesHelpers.setStringSetting(application, R.string.pref_key_other_crp_triton_lsid, it)
            }
        }
    }

    override fun modifyStream(streamToPlay: String): String {
        val uri = Uri.parse(streamToPlay)
        val newUri: Uri = uri
            .buildUpon()
            .clearQuery()
            .apply {
                // Names are distinct and getQueryParameter returns the first value, so a repeated
                // key like a=1&a=2 comes out as a=1.
                uri.queryParameterNames.forEach { key ->
                    var value = uri.getQueryParameter(key)
                    // Only a parameter whose whole value is the placeholder gets the listener id
                    if (value == "\${TRITON_LSID}") {
                        value = value?.replace(
                            oldValue = "\${TRITON_LSID}",
                            newValue = "app:${getTritonUuid()}"
                        )
                    }
                    appendQueryParameter(key, value)
                }
            }.build()
        return newUri.toString()
    }
}
