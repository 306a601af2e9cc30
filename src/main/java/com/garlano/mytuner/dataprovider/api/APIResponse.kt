/*
 * Gson fills these classes from the server's JSON using the names in their SerializedName
 * annotations; @field: puts each annotation on the backing field that Gson reads. Classes with
 * constructor parameters are created without running the constructor. A key missing from the JSON
 * therefore leaves 0, false or null in the field, whatever its Kotlin type says.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Response bodies read with Gson; JSON keys are snake_case as in the request bodies (APIBody).
 */
object APIResponse {
    /**
     * Plain answer of a call that sends data, such as the statistics sync.
     */
    class Status(
            @field:SerializedName("error_code") val errorCode: Int,
            @field:SerializedName("error_message") val errorMessage: String?)

    /**
     * Per-radio now-playing answer. The list is null when its key is absent.
     */
    class Metadata(
            @field:SerializedName("error_code") val errorCode: Int,
            @field:SerializedName("radios_metadata") val radiosMetadata: List<RadioMetadata>?)

    /**
     * A missing itunes_song_id reads as 0, and a missing no_metadata_available reads as false.
     */
    class RadioMetadata(
            @field:SerializedName("radio_id") val radioId: Long,
            @field:SerializedName("artist_name") val artistName: String?,
            @field:SerializedName("track_name") val trackName: String?,
            @field:SerializedName("artwork_url_large") val artworkUrlLarge: String?,
            @field:SerializedName("metadata") val metadata: String?,
            @field:SerializedName("itunes_song_id") val itunesSongId: Long,
            @field:SerializedName("preview_url") val previewUrl: String?,
            @field:SerializedName("no_metadata_available") val noMetadataAvailable: Boolean)

    /**
     * Where the request's IP address lies, and the geolocation codes the radios are matched
     * against.
     */
    class Geolocation {
        /**
         * Only this class has a no-argument constructor, so Gson runs it. A key absent from the
         * JSON keeps its default: 0.0, or an empty array.
         */
        @SerializedName("latitude")
        var latitude: Double = 0.0

        @SerializedName("longitude")
        var longitude: Double = 0.0

        @SerializedName("codes")
        var codes: Array<String> = emptyArray()
    }

    /**
     * Radios changed on the server since the client's server timestamp, and the new timestamp.
     */
    class RadiosUpdate(
            @field:SerializedName("error_code") val errorCode: Int,
            @field:SerializedName("server_timestamp") val serverTimestamp: Long,
            @field:SerializedName("radios") val radios: List<APIRadio>?,
            @field:SerializedName("deleted_radio_ids") val deletedRadioIds: List<Long>?)

    /**
     * API.updateRadios copies these fields into a GDAORadio row, and the streams into GDAOStream
     * rows keyed to this id.
     */
    class APIRadio(
            @field:SerializedName("id") val id: Long,
            @field:SerializedName("name") val name: String,
            @field:SerializedName("country") val country: Long,
            @field:SerializedName("hidden") val hidden: Boolean,
            @field:SerializedName("ord") val ord: Long,
            @field:SerializedName("image_url") val imageUrl: String?,
            @field:SerializedName("status") val status: String?,
            @field:SerializedName("geolocation_codes") val geolocationCodes: String?,
            @field:SerializedName("has_metadata") val hasMetadata: Boolean,
            @field:SerializedName("ignore_metadata") val ignoreMetadata: Boolean,
            @field:SerializedName("regional_slug") val regionalSlug: String?,
            @field:SerializedName("streams") val streams: List<APIStream>?)

    /**
     * One of a radio's streams, its URL in the catalogue's stored form (GDAOStream.deObfuscate reads it).
     */
    class APIStream(
            @field:SerializedName("id") val id: Long,
            @field:SerializedName("url") val url: String,
            @field:SerializedName("rank") val rank: Long?,
            @field:SerializedName("quality") val quality: Long?,
            @field:SerializedName("params_json") val paramsJson: String?)

    /**
     * This is also the shape of the home-tabs cache file, which Gson writes and reads with these
     * keys. Renaming a key makes cache files written earlier read that field as null.
     */
    class HomeTab(
            @field:SerializedName("name") val name: String,
            @field:SerializedName("type") val type: String,
            @field:SerializedName("radio_ids") val radioIds: List<Long>?,
            @field:SerializedName("podcasts") val podcasts: List<APIPodcast>?)

    /**
     * Embedded in home tabs and in podcast info. PodcastsRepository copies its five fields into a
     * Podcast.
     */
    class APIPodcast(
            @field:SerializedName("id") val id: Long,
            @field:SerializedName("name") val name: String,
            @field:SerializedName("description") val description: String?,
            @field:SerializedName("artist_name") val artistName: String,
            @field:SerializedName("artwork_url") val artworkUrl: String)

    /**
     * The JSON key published_seconds fills parsedDateSeconds; when the key is missing, the value
     * reads as 0.
     */
    class APIPodcastEpisode(
            @field:SerializedName("id") val id: Long,
            @field:SerializedName("title") val title: String,
            @field:SerializedName("published_seconds") val parsedDateSeconds: Long,
            @field:SerializedName("media_url") val mediaUrl: String)

    /**
     * API.getPodcastEpisodes accepts the list only when error_code is 0, and turns a null list
     * into an IOException.
     */
    class PodcastEpisodes(
            @field:SerializedName("error_code") val errorCode: Int,
            @field:SerializedName("episodes") val episodes: List<APIPodcastEpisode>?)

    /**
     * The same rule holds for the podcast: API.getPodcastInfo needs error_code 0 and a present
     * podcast, or it throws IOException.
     */
    class PodcastInfo(
            @field:SerializedName("error_code") val errorCode: Int,
            @field:SerializedName("podcast") val podcast: APIPodcast?)
}
