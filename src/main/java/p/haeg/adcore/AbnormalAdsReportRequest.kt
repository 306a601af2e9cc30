/*
 * Builds a JSON POST request that reports a list of abnormal ads. createRequest combines the
 * endpoint URL, the body and a JSON content-type header. The endpoint URL comes from remote
 * config. The body holds SDK settings, fixed version and platform strings, and the ads serialized
 * through Gson. The serializer defined here strips entries that isEmptyValue treats as unset.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class AbnormalAdsReportRequest<T>(private val abnormalAds: List<AbNormalAd>) : BaseRequest<T>(null) {

    /**
     * Serializes the whole list through the context first, then edits each resulting element in
     * place, so {"id":"x","width":-1} becomes {"id":"x"}; asJsonObject throws if an element is not
     * a JSON object.
     */
    fun abnormalAdsSerializer(): JsonSerializer<List<AbNormalAd>> = JsonSerializer<List<AbNormalAd>> { src, _, context ->
        val jsonArray = context.serialize(src)
        jsonArray.asJsonArray.forEach {
            val jsonObject = it.asJsonObject

            jsonObject.entrySet().removeAll { entry ->
                entry.value.isEmptyValue()
            }
        }
        jsonArray
    }

    override fun getResponseClass(): Class<T>? = responseType

    override fun createRequest(): HttpRequest<T> {
        // The body is built here, so the SDK settings are read when the request is created rather
        // than when it is sent.
        val httpRequest = HttpRequest(HttpMethod.POST, getEndpointUrl(), buildRequestBody(), createCallback())

        val headers = hashMapOf("Content-type" to "application/json")
        httpRequest.addHeaders(headers, false)

        return httpRequest
    }

    fun shouldEncodeBody(): Boolean = false

    private fun buildRequestBody(): JSONObject {
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(List::class.java, abnormalAdsSerializer())
            .create()

        // The Gson tree is turned back into text and reparsed at the "abnormal_ads" put, because
        // the body is an org.json JSONObject and cannot hold Gson elements.
        val abnormalAdsJsonArray = gson.toJsonTree(abnormalAds, object : TypeToken<MutableList<AbNormalAd>>() {}.type)

        val jsonObject = JSONObject().apply {
            put("key", SdkSettings.apiKey)
            put("client_ver", SdkSettings.getSessionId())
            put("ua", SdkSettings.getUserAgentLazy())
            put("sdk_ver", "2.14.0")
            put("platform", "android-sdk")
            put("schema_ver", "1.0.2")
            put("abnormal_ads", JSONArray(abnormalAdsJsonArray.toString()))
        }

        return jsonObject
    }

    // Values of -1 and empty sets count as unset and are left out of the report
    private fun JsonElement?.isEmptyValue(): Boolean {
        return when {
            // Only Int and Long representations are compared, so an Int -1 is dropped while a
            // Double -1.0 or a Short -1 is kept.
            this is JsonPrimitive && this.isNumber -> when (this.asNumber) {
                is Int -> this.asInt == -1
                is Long -> this.asLong == -1L
                else -> false
            }
            this is Set<*> -> this.isEmpty()
            else -> false
        }
    }

    private fun getEndpointUrl(): String {
        val apiUrl = RemoteConfig.sdkConfigProvider.getString("apiUrl", "//reports.example/api/")
        val endpoint = RemoteConfig.sdkConfigProvider.getString("abnormalEndpoint", "v2/sdkabn")
        return "https:$apiUrl$endpoint"
    }
}
