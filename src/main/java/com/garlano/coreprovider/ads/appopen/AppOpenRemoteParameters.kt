/*
 * Holds the settings that control when and how often app open ads may show, and builds them from a
 * JSON string, falling back to defaults where the text or a value cannot be read.
 */
package com.garlano.coreprovider.ads.appopen

import org.json.JSONObject

/**
 * Container with the Remote Config parameters for using App Open ads
 */
data class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnSplashAfterSession: Int,
    val showOnResumeAfterSession: Int,
    val multipleAds: Boolean,
    val minutesBetweenBackgroundAds: Int,
) {
    companion object {
        /**
         * The whole result when the text is not a JSON object, and the source of each field that
         * is missing or unreadable.
         */
        val DEFAULT = AppOpenRemoteParameters(
            isEnabledShowOnResume = false,
            showOnSplashAfterSession = 2,
            showOnResumeAfterSession = 2,
            multipleAds = false,
            minutesBetweenBackgroundAds = 10,
        )

        /**
         * Creates a new [AppOpenRemoteParameters] from [json]. Extra, unknown fields will
         * be ignored, and missing fields will get their value from [DEFAULT].
         */
        fun parse(json: String): AppOpenRemoteParameters {
            // The outer runCatching returns DEFAULT when the text is not a JSON object, and each
            // inner one covers a single key, so for {"app_open_multiple": true} only multipleAds
            // changes, and a value of the wrong type falls back for that field alone.
            return runCatching {
                val jsonObject = JSONObject(json)
                AppOpenRemoteParameters(
                    isEnabledShowOnResume = runCatching { jsonObject.getBoolean("enable_show_from_background") }.getOrDefault(DEFAULT.isEnabledShowOnResume),
                    showOnSplashAfterSession = runCatching { jsonObject.getInt("app_open_splash_session") }.getOrDefault(DEFAULT.showOnSplashAfterSession),
                    showOnResumeAfterSession = runCatching { jsonObject.getInt("app_open_from_background_session") }.getOrDefault(DEFAULT.showOnResumeAfterSession),
                    multipleAds = runCatching { jsonObject.getBoolean("app_open_multiple") }.getOrDefault(DEFAULT.multipleAds),
                    minutesBetweenBackgroundAds = runCatching { jsonObject.getInt("minutes_between_background_ads") }.getOrDefault(DEFAULT.minutesBetweenBackgroundAds),
                )
            }.getOrDefault(DEFAULT)
        }
    }
}
