/*
 * Talks to the app's API server through one lazily built Retrofit service. The service adds a
 * User-Agent header to every request and is rebuilt whenever the base URL system property changes.
 * Most calls block with execute(); the geolocation call returns a Guava future instead. The
 * statistics sync reads four event tables, posts them in one body and deletes what it sent once
 * the server accepts it. The radio update writes the server's changes and its new timestamp into
 * the catalogue in a single transaction.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import timber.log.Timber

/**
 * The app's API server: statistics sync, radio catalogue updates, IP geolocation, home tabs and
 * podcasts.
 */
object API {

    /**
     * System property that points the API and metadata clients at another server, such as the
     * stand-in on this machine ("http://127.0.0.1:<port>/api/").
     */
    const val BASE_URL_PROPERTY = "mytuner.api.base_url"
    private const val API_BASE_URL = "https://api.service.example/api/"
    private const val USER_AGENT = "myTuner - Android"

    /**
     * Retrofit generates the implementation. Methods returning Call are run synchronously by the
     * wrappers below, and the ListenableFuture return needs the Guava call adapter added in
     * service().
     */
    interface MyTunerApiService {
        @POST("v1/apps/statistics")
        fun sendStatistics(@Body body: APIBody.SyncStatsBody): Call<APIResponse.Status>

        @GET("v1/apps/radios")
        fun getRadios(
            @Query("app_codename") appCodename: String,
            @Query("app_version") appVersion: String,
            @Query("locale") locale: String,
            @Query("server_timestamp") serverTimestamp: Long,
        ): Call<APIResponse.RadiosUpdate>

        @GET("v1/apps/geolocation")
        fun getGeolocation(@Query("app_codename") appCodename: String): ListenableFuture<APIResponse.Geolocation>

        @GET("v1/apps/home_tabs")
        fun getHomeTabs(
            @Query("app_codename") appCodename: String,
            @Query("top_stations_type") topStationsType: String?,
        ): Call<List<APIResponse.HomeTab>>

        @GET("v1/podcasts/episodes")
        fun getPodcastEpisodes(@Query("podcast_id") podcastId: Long): Call<APIResponse.PodcastEpisodes>

        @GET("v1/podcasts/info")
        fun getPodcastInfo(@Query("podcast_id") podcastId: Long): Call<APIResponse.PodcastInfo>
    }

    /**
     * The cached service and the base URL it was built with. These two fields are read and written
     * only inside the synchronized service().
     */
    private var sService: MyTunerApiService? = null
    private var sServiceBaseUrl: String? = null

    /**
     * The property is read on every call, so setting it later redirects the next request.
     */
    fun baseUrl(defaultUrl: String): String = System.getProperty(BASE_URL_PROPERTY) ?: defaultUrl

    /**
     * Synchronized so that concurrent first calls build only one client. When the base URL has
     * changed, the old service is dropped and a new one is built.
     */
    @Synchronized
    private fun service(): MyTunerApiService {
        val baseUrl = baseUrl(API_BASE_URL)
        if (sService == null || sServiceBaseUrl != baseUrl) {
            // header() replaces any User-Agent already on the request instead of adding a second
            // one.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", USER_AGENT).build()) }
                .build()
            sService = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(GuavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyTunerApiService::class.java)
            sServiceBaseUrl = baseUrl
        }
        // Not null here, because the branch above assigns it whenever it was null.
        return sService!!
    }

    /**
     * Sends the stored playback, app usage, podcast and volume events; the rows the server accepted are deleted.
     * Blocks on the network, so it must run off the main thread.
     */
    @JvmStatic
    fun sendStatistics(session: DaoSession, appCodename: String, appVersion: String, deviceToken: String, userToken: String?): Boolean {
        val plays = session.gdaoAppPlaybackEventDao.loadAll()
        val podcasts = session.gdaoAppPodcastEventDao.loadAll()
        val usage = session.gdaoAppUsageEventDao.loadAll()
        val volumeChanges = session.gdaoAppVolumeChangeDao.loadAll()
        // With nothing stored, the sync counts as done and no request is made.
        if (plays.isEmpty() && podcasts.isEmpty() && usage.isEmpty() && volumeChanges.isEmpty()) {
            return true
        }
        val body = APIBody.SyncStatsBody(
            appCodename, appVersion, deviceToken, userToken,
            plays.map {
                // putNotNull skips null columns, because the map's value type is non-null Any. A
                // missing column simply has no key in the body.
                hashMapOf<String, Any>().putNotNull(
                    "radio" to it.radio, "stream" to it.stream, "stream_url" to it.stream_url,
                    "start_date" to it.start_date, "play_date" to it.play_date, "end_date" to it.end_date,
                    "success" to it.success, "metadata" to it.metadata, "error_domain" to it.error_domain,
                    "error_code" to it.error_code, "error_description" to it.error_description, "source" to it.source)
            },
            null,
            usage.map { hashMapOf<String, Any>().putNotNull("session_id" to it.session_id, "event" to it.event, "date" to it.date) },
            podcasts.map {
                hashMapOf<String, Any>().putNotNull(
                    "podcast" to it.podcast, "episode" to it.episode, "time_played" to it.time_played,
                    "start_date" to it.start_date, "play_date" to it.play_date, "success" to it.success)
            },
            volumeChanges.map {
                hashMapOf<String, Any>().putNotNull("date" to it.date, "start_volume" to it.start_volume, "end_volume" to it.end_volume)
            })
        return try {
            val response = service().sendStatistics(body).execute()
            // Accepted means an HTTP success and error_code 0. A non-2xx answer has a null body
            // and counts as refused.
            val accepted = response.isSuccessful && response.body()?.errorCode == 0
            if (accepted) {
                // Deletes, by key and in one transaction, exactly the rows loaded above. Events
                // stored while the request was in flight are not in those lists, so they wait for
                // the next sync.
                session.runInTx {
                    session.gdaoAppPlaybackEventDao.deleteInTx(plays)
                    session.gdaoAppPodcastEventDao.deleteInTx(podcasts)
                    session.gdaoAppUsageEventDao.deleteInTx(usage)
                    session.gdaoAppVolumeChangeDao.deleteInTx(volumeChanges)
                }
            }
            accepted
        } catch (e: IOException) {
            // On a network failure the rows are kept, so the next sync sends them again.
            // Exceptions other than IOException are not caught here.
            Timber.w(e, "Statistics not sent")
            false
        }
    }

    /**
     * Asks for the radios changed since serverTimestamp and writes them, each with its streams in
     * place of its earlier ones, with the new server timestamp and the request times, into the
     * catalogue. Blocks on the network.
     */
    @JvmStatic
    fun updateRadios(session: DaoSession, serverTimestamp: Long, appCodename: String, appVersion: String, locale: String): Boolean {
        val now = DateTimeHelpers.getCurrentTimeInSeconds()
        // Written before the request, so a failed attempt is still recorded. The received time is
        // written only on success.
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, now.toString())
        val update = try {
            // A non-2xx answer gives a null body, which is handled the same way as a network
            // failure below.
            service().getRadios(appCodename, appVersion, locale, serverTimestamp).execute().body()
        } catch (e: IOException) {
            Timber.w(e, "Radios not updated")
            null
        }
        if (update == null || update.errorCode != 0) {
            return false
        }
        // All writes share one transaction, and an exception inside rolls them all back. The
        // catalogue is therefore never left half written with an advanced server timestamp.
        session.runInTx {
            update.radios?.forEach {
                // insertOrReplace adds new radios and overwrites changed ones by id. A null
                // regional slug is stored as an empty string.
                session.gdaoRadioDao.insertOrReplace(GDAORadio(it.id, it.name, it.country, it.hidden, it.ord, it.imageUrl,
                    it.status, it.geolocationCodes, it.hasMetadata, it.ignoreMetadata, it.regionalSlug ?: ""))
                // The old streams are deleted first, so streams dropped on the server disappear. A
                // radio whose streams list is null ends up with no streams.
                deleteStreams(session, it.id)
                it.streams?.forEach { stream ->
                    session.gdaoStreamDao.insertOrReplace(GDAOStream(stream.id, stream.url, stream.rank, stream.quality, it.id, stream.paramsJson))
                }
            }
            // For each deleted id, the streams go before the radio. An id that is not in the table
            // deletes nothing.
            update.deletedRadioIds?.forEach { radioId ->
                deleteStreams(session, radioId)
                session.gdaoRadioDao.deleteByKey(radioId)
            }
            // Stored so that a later call can pass it back as serverTimestamp.
            Setting.setSetting(session, Setting.SETTING_SERVER_TIMESTAMP, update.serverTimestamp.toString())
            Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_RECEIVED, now.toString())
            // Records the locale the radios were requested with.
            Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, locale)
        }
        return true
    }

    /**
     * Runs a single SQL DELETE on the stream table's radio column. Stream objects already cached
     * in the session are not detached.
     */
    private fun deleteStreams(session: DaoSession, radioId: Long) =
        session.gdaoStreamDao.queryBuilder().where(GDAOStreamDao.Properties.Radio.eq(radioId))
            .buildDelete().executeDeleteWithoutDetachingEntities()

    /**
     * Does not block: the answer, or the failure, arrives through the returned future.
     */
    @JvmStatic
    fun getGeolocationCodes(appCodename: String): ListenableFuture<APIResponse.Geolocation> =
        service().getGeolocation(appCodename)

    /**
     * The home screen's tabs; throws IOException when the request fails. Blocks on the network.
     */
    @JvmStatic
    fun getHomeTabs(appCodename: String, topStationsType: String?): List<APIResponse.HomeTab> =
        service().getHomeTabs(appCodename, topStationsType).execute().run {
            // A non-2xx code and a missing body both raise IOException, for example "Home tabs:
            // HTTP 503". An empty list from the server is returned as it is.
            body()?.takeIf { isSuccessful } ?: throw IOException("Home tabs: HTTP ${code()}")
        }

    /**
     * A podcast's episodes; throws IOException when the request fails. Blocks on the network.
     */
    @JvmStatic
    fun getPodcastEpisodes(podcastId: Long): List<APIResponse.APIPodcastEpisode> =
        service().getPodcastEpisodes(podcastId).execute().body()?.takeIf { it.errorCode == 0 }?.episodes
            ?: throw IOException("Podcast $podcastId: no episodes")

    /**
     * A podcast's name, author, description and artwork; throws IOException when the request fails.
     */
    @JvmStatic
    fun getPodcastInfo(podcastId: Long): APIResponse.APIPodcast =
        service().getPodcastInfo(podcastId).execute().body()?.takeIf { it.errorCode == 0 }?.podcast
            ?: throw IOException("Podcast $podcastId: no info")

    /**
     * Adds only the pairs whose values are non-null and returns the same map, so it can be chained
     * right after hashMapOf().
     */
    private fun HashMap<String, Any>.putNotNull(vararg pairs: Pair<String, Any?>): HashMap<String, Any> {
        pairs.forEach { (key, value) -> if (value != null) put(key, value) }
        return this
    }
}
