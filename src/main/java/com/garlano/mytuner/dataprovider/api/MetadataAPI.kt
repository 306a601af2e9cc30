/*
 * Fetches metadata for one radio from a remote service, with every request signed by HMAC-SHA256.
 * init must run first. It stores the key, builds the shared OkHttp client with a disk cache and
 * the signing interceptor, and creates the Retrofit service; until then getMetadataForRadio
 * returns null. Each outgoing request passes through AuthInterceptorMetadata. It reads the app
 * codename query parameter, the URL path and the device token header, builds the Authorization
 * header with calculateHmacHeader, and drops the token header before the request goes out.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.Context
import android.util.Base64
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

object MetadataAPI {

    /**
     * Upper bound, in seconds, for the blocking wait in getMetadataForRadio.
     */
    private const val NETWORK_TIMEOUT_SECONDS = 30
    private const val USER_AGENT = "myTuner - Android"
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk space for the response cache under
     * cacheDir/http.
     */
    private const val CACHE_SIZE = (10 * 1024 * 1024).toLong()
    /**
     * These names appear in the service annotations and are also what the interceptor looks up to
     * find the values it signs, so both uses must stay in step.
     */
    private const val RETROFIT_HEADER_DEVICE_TOKEN = "X-DeviceToken"
    private const val RETROFIT_QUERY_APP_CODENAME = "app_codename"
    private const val METADATA_API_BASE_URL = "" +
            "https://metadata-api.service.example/api/"
    // The API's base URL setting points this client at the same server
    private val metadataApiBaseUrl: String get() = API.baseUrl(METADATA_API_BASE_URL)

    /**
     * Replaced in init with the UTF-8 bytes of the given key and read again by calculateHmacHeader
     * on every request, so a later init changes the key for all later requests.
     */
    private var METADATA_HMAC_KEY = ByteArray(0)

    interface MyTunerMetadataApiService {
        // radio_ids is a single string parameter; getMetadataForRadio fills it with one id in
        // decimal form.
        @GET("v1/metadata-api/apps/metadata")
        fun getMetadataForRadio(
            @Query(RETROFIT_QUERY_APP_CODENAME) appCodename: String,
            @Query("radio_ids") radioIds: String,
            @Query("time") time: Long,
            @Header(RETROFIT_HEADER_DEVICE_TOKEN) deviceToken: String?,
        ): ListenableFuture<APIResponse.Metadata>

    }

    /**
     * Set only by init, together with sHttpClient; getMetadataForRadio refuses to run while either
     * is null.
     */
    private var sMyTunerMetadataApiService: MyTunerMetadataApiService? = null

    private var sHttpClient: OkHttpClient? = null


    /**
     * Signs the text "codename:token:path" with the stored key. For example, codename "app", token
     * "t1" and path "/api/x?y=1" sign "app:t1:/api/x?y=1" and give "HMAC app:t1:<signature>". A
     * null argument appears as the text "null" through the string templates.
     */
    private fun calculateHmacHeader(appCodename: String?, deviceToken: String?, path: String?): String {
        val dataToHash = "$appCodename:$deviceToken:$path"

        val factory = Mac.getInstance("HmacSHA256")
        val spec = SecretKeySpec(METADATA_HMAC_KEY, factory.getAlgorithm())
        factory.init(spec)
        // URL-safe alphabet with no padding and no line breaks, so the 32-byte SHA-256 digest
        // becomes exactly 43 characters.
        @Suppress("DEPRECATION")
        var signature = Base64.encode(factory.doFinal(dataToHash.toByteArray(StandardCharsets.UTF_8)), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        @Suppress("DEPRECATION")
        signature = String(signature).toByteArray(StandardCharsets.UTF_8)

        // The codename and token travel in plain text next to the signature, which covers both of
        // them together with the path.
        return "HMAC $appCodename:$deviceToken:${String(signature)}"
    }

    @JvmStatic
    fun getMetadataForRadio(appCodename: String, radioId: Long, time: Long, deviceToken: String): APIResponse.RadioMetadata? {
        if (sMyTunerMetadataApiService == null || sHttpClient == null) {
            return null
        }
        try {
            val metadata = sMyTunerMetadataApiService!!.getMetadataForRadio(appCodename, radioId.toString(), time, deviceToken).get(NETWORK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS) ?: return null

            val radiosMetadata = metadata.radiosMetadata
            return if (metadata.errorCode == 0 && radiosMetadata != null && radiosMetadata.isNotEmpty()) {
                radiosMetadata[0]
            } else {
                null
            }
        } catch (e: InterruptedException) {
            // no metadata available
        } catch (e: ExecutionException) {
            // no metadata available
        } catch (e: TimeoutException) {
            // Only a timeout is logged; interruption and failed calls fall through to null
            // silently.
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    fun init(context: Context, hmacKey: String) {
        METADATA_HMAC_KEY = hmacKey.toByteArray(StandardCharsets.UTF_8)

        val builder = OkHttpClient.Builder()
        // Added as a network interceptor, so it signs the request that actually goes to the
        // server, after OkHttp's cache lookup.
        builder.networkInterceptors()
            .add(AuthInterceptorMetadata())
        builder.cache(Cache(File(context.cacheDir, "http"), CACHE_SIZE))

        sHttpClient = builder.build()

        val retrofitMetadata = Retrofit.Builder()
            .baseUrl(metadataApiBaseUrl)
            .client(sHttpClient!!)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        sMyTunerMetadataApiService = retrofitMetadata.create(MyTunerMetadataApiService::class.java)
    }

    class AuthInterceptorMetadata : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val appCodename: String? = request.url.queryParameter(RETROFIT_QUERY_APP_CODENAME)
            // URL.file is the path plus the query, e.g.
            // "/api/v1/metadata-api/apps/metadata?app_codename=a&radio_ids=5&time=1", so the
            // signature also covers the radio id and the time.
            val path = request.url.toUrl().file
            val deviceToken = request.headers[RETROFIT_HEADER_DEVICE_TOKEN]

            val hmacAuthHeader: String
            try {
                hmacAuthHeader = calculateHmacHeader(appCodename, deviceToken, path)
            } catch (e: NoSuchAlgorithmException) {
                // IOException is the checked type intercept may throw. OkHttp then fails the call,
                // the future completes with an ExecutionException, and getMetadataForRadio returns
                // null.
                throw IOException("Could not calculate HMAC for request: $path")
            } catch (e: InvalidKeyException) {
                throw IOException("Could not calculate HMAC for request: $path")
            }

            // The device token is only used for signing and is not sent on
            val rb = request.newBuilder()
            rb.removeHeader(RETROFIT_HEADER_DEVICE_TOKEN)
            rb.header("User-Agent", USER_AGENT)
            rb.header("Authorization", hmacAuthHeader)
            rb.header("Accept-Encoding", "gzip")

            return chain.proceed(rb.build())
        }
    }
}
