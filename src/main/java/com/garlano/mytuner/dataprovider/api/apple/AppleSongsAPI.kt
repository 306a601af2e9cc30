/*
 * Sends a stream title to the iTunes Search API as a song search limited to one result, and maps
 * that result to AppleSongMetadata. The Retrofit service is rebuilt on every call over one shared
 * OkHttpClient. This way the base URL follows the current system property while connections stay
 * pooled.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.garlano.mytuner.dataprovider.api.API
import com.google.gson.annotations.SerializedName
import java.io.IOException
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Looks up the song of a stream title (ICY "Artist - Title") in Apple's iTunes Search API.
 */
object AppleSongsAPI {
    private const val ITUNES_SEARCH_BASE_URL = "https://itunes.apple.com/"

    interface ITunesSearchService {
        @GET("search")
        fun search(
            @Query("term") term: String,
            @Query("media") media: String,
            @Query("entity") entity: String,
            @Query("limit") limit: Int,
        ): Call<SearchResults>
    }

    class SearchResults(@field:SerializedName("results") val results: List<Song>?)

    class Song(
        @field:SerializedName("trackId") val trackId: Long,
        @field:SerializedName("trackName") val trackName: String?,
        @field:SerializedName("artistName") val artistName: String?,
        @field:SerializedName("artworkUrl100") val artworkUrl100: String?,
        @field:SerializedName("country") val country: String?,
        @field:SerializedName("previewUrl") val previewUrl: String?)

    private val client = OkHttpClient()

    /**
     * The best match of the stream title, or null when nothing matches or the search fails.
     * Blocks on the network.
     */
    @JvmStatic
    fun getSongInfo(streamTitle: String, streamUrl: String): AppleSongMetadata? {
        val service = Retrofit.Builder()
            // The API's base URL setting points this client at the stand-in too
            .baseUrl(API.baseUrl(ITUNES_SEARCH_BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ITunesSearchService::class.java)
        val song = try {
            // "Artist - Song" becomes the search term "Artist Song". With a limit of 1, only the
            // first hit is ever considered.
            service.search(streamTitle.replace(" - ", " "), "music", "song", 1).execute().body()?.results?.firstOrNull()
        } catch (e: IOException) {
            // A network failure gives null. A non-2xx answer or an empty result list also gives
            // null, through the null body or firstOrNull.
            null
        } ?: return null
        /**
         * Absent text fields become empty strings, so AppleSongMetadata always receives non-null
         * text.
         */
        return AppleSongMetadata(song.trackId, song.trackName ?: "", song.artistName ?: "",
            song.artworkUrl100 ?: "", song.country ?: "", song.previewUrl ?: "")
    }
}
