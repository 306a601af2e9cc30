/*
 * Holds the two AppHarbr settings that DefaultAdsSdkInitializer applies, and parses them from a
 * JSON string. parse turns any malformed JSON into null instead of throwing.
 */
package com.garlano.coreprovider.ads.appharbr

import org.json.JSONObject

data class AppHarbrParams(
    val muteSound: Boolean,
    val interstitialSecondsLimit: Int?
) {

    companion object {
        val DEFAULT = AppHarbrParams(
            muteSound = false,
            interstitialSecondsLimit = 20
        )

        private fun parseTooltip(json: JSONObject): AppHarbrParams {
            // A missing mute_sound key falls back to DEFAULT's value of false.
            val muteSound = json.optBoolean("mute_sound", DEFAULT.muteSound)
            // A missing, non-numeric or negative value ends up as -1 or below and becomes null: 0
            // stays 0 and -5 becomes null. DEFAULT's 20 is not used as a fallback here.
            val interstitialSecondsLimit = json.optInt("interstitial_seconds", -1).run {
                if (this >= 0) {
                    this
                } else {
                    null
                }
            }

            return AppHarbrParams(
                muteSound = muteSound,
                interstitialSecondsLimit = interstitialSecondsLimit
            )
        }

        fun parse(json: String): AppHarbrParams? = runCatching {
            val jObj = JSONObject(json)
            parseTooltip(jObj)
        }.getOrNull()
    }
}
