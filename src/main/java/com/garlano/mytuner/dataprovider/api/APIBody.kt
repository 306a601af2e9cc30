/*
 * Defines the request bodies sent to the API, each a Kotlin data class whose fields Gson maps to
 * snake_case JSON keys through SerializedName. A caller fills in one of these objects and Gson
 * turns it into the JSON payload. The classes hold no logic and share no state.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

object APIBody {
    /**
     * Each stats list holds free-form key/value maps, so Gson writes it as a JSON array of objects
     * keyed by the map entries. With Gson's default settings, a null list or user token is left
     * out of the JSON rather than sent as null.
     */
    data class SyncStatsBody(
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("app_version") val appVersion: String,
            @field:SerializedName("device_token") val deviceToken: String,
            @field:SerializedName("user_token") val userToken: String?,
            @field:SerializedName("plays") val playbackStats: List<HashMap<String, Any>>?,
            @field:SerializedName("songs") val songStats: List<HashMap<String, Any>>?,
            @field:SerializedName("app_usage") val usageStats: List<HashMap<String, Any>>?,
            @field:SerializedName("podcasts") val podcastStats: List<HashMap<String, Any>>?,
            @field:SerializedName("volume_changes") val volumeChangeStats: List<HashMap<String, Any>>?)

    data class RegisterDeviceBody(
            @field:SerializedName("serial_number") val serialNumber: String?,
            @field:SerializedName("device_type") val deviceType: String,
            @field:SerializedName("os_version") val osVersion: String,
            @field:SerializedName("locale") val locale: String?,
            @field:SerializedName("hardware_model") val hwModel: String,
            @field:SerializedName("screen_width") val screenWidth: Int,
            @field:SerializedName("screen_height") val screenHeight: Int,
            @field:SerializedName("country_code") val countryCode: String?,
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("app_version") val appVersion: String)

    /**
     * Unlike the stats and registration bodies, every field here is non-null, so callers must
     * supply a country code, a locale and both tokens.
     */
    data class SearchBody(
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("search_terms") val searchTerms: String,
            @field:SerializedName("country_code") val countryCode: String,
            @field:SerializedName("locale") val locale: String,
            @field:SerializedName("device_token") val deviceToken: String,
            @field:SerializedName("user_token") val userToken: String)

    /**
     * clickedPosition and objectId are numeric, so they go out as JSON numbers, not strings.
     */
    data class SearchFeedbackBody(
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("search_uuid") val searchUuid: String,
            @field:SerializedName("clicked_result_number") val clickedPosition: Int,
            @field:SerializedName("clicked_object_type") val clickedObjectType: String,
            @field:SerializedName("clicked_object_id") val objectId: Long)

    /**
     * push_token defaults to an empty string, so a caller giving only the Firebase token still
     * sends that key with an empty value. The Firebase token itself may be null.
     */
    data class RegisterPushTokenBody(
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("device_token") val deviceToken: String,
            @field:SerializedName("push_token") val pushToken: String = "",
            @field:SerializedName("firebase_push_token") val firebasePushToken: String?)

    /**
     * top_type is passed through as given, with no check against a set of allowed values.
     */
    data class HomeBody(
            @field:SerializedName("app_codename") val appCodename: String,
            @field:SerializedName("country_code") val countryCode: String,
            @field:SerializedName("locale") val locale: String,
            @field:SerializedName("user_token") val userToken: String,
            @field:SerializedName("device_token") val deviceToken: String,
            @field:SerializedName("top_type") val topType: String
    )
}
