/*
 * Rewrites native ad JSON in place as the CONTENT step of BaseEnricher's enrich. For a video ad,
 * injectClickThrough first cuts click_actions down to one chosen action and writes its URL into
 * the VAST XML as a ClickThrough. normalizePlayStoreUrls then replaces the url of each click
 * action that does not match the registry's Play Store pattern with a store details URL. Which
 * click action is chosen depends on the GAM native config read at construction, so the registry
 * must hold that config before this class is built.
 */
package p.haeg.adcore

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Normalizes native and GAM native response payloads for AppHarbr consumption.
 *
 * @param dispatcher coroutine dispatcher passed to [BaseEnricher]
 */
internal class NativeDataEnricher(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseEnricher(dispatcher), DataEnricher {
    /**
     * Read once at construction. A null or non-NativeAdNetworkConfig result makes the cast, and so
     * construction, fail.
     */
    private var gamConfig: NativeAdNetworkConfig =
        AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.NATIVE) as NativeAdNetworkConfig

    /**
     * Enriches native content data and emits the normalized JSON payload.
     *
     * @param dataSink source and destination data buckets for native content
     * @param enrichCallback callback notified after the content bucket enrichment completes
     */
    override fun enrich(
        dataSink: AdDataSink,
        enrichCallback: DataEnricherCallback,
    ) {
        // The CONTENT step runs both edits in order, and its value is what normalizePlayStoreUrls
        // returns. The value injectClickThrough returns is dropped, so its changes count only as
        // edits to the object it was given.
        enrich(
            dataSink, enrichCallback,
            EnrichedDataKey.CONTENT to {
                injectClickThrough(dataSink.getData())
                normalizePlayStoreUrls(dataSink.getData())
            }
        )
    }

    /**
     * A null input, a missing pattern, or a missing tracking_urls_and_actions or click_actions
     * returns the input untouched. matches() needs the whole url to fit the pattern, and an action
     * with no url is tested as an empty string.
     */
    private fun normalizePlayStoreUrls(jsonData: JSONObject?): JSONObject? {
        try {
            val playStorePattern = AdNetworkRegistry.getInstance().getPlayStorePattern() ?: return jsonData
            val trackingUrlsAndActions =
                jsonData?.optJSONObject("tracking_urls_and_actions") ?: return jsonData
            val clickActions = trackingUrlsAndActions.optJSONArray("click_actions") ?: return jsonData

            for (i in 0 until clickActions.length()) {
                // A non-object element throws here. The catch logs it and leaves later actions
                // unchanged, while rewrites already made stay.
                val actionObject = clickActions.getJSONObject(i)
                val url = actionObject.optString("url", "")
                if (!playStorePattern.matcher(url).matches()) {
                    // Example: an action whose url points elsewhere and whose app_package_id is
                    // com.example.app gets the details URL with id=com.example.app.
                    actionObject.put("url", "https://play.google.com/store/apps/details?id=${actionObject.optString("app_package_id", "")}")
                }
            }
        } catch (ex: Exception) {
            Logger2.logException(ex)
        }
        return jsonData
    }

    /**
     * Acts only on content that has video and a non-empty tracking_urls_and_actions.click_actions
     * array. Every other case returns the input as it is, and null returns null.
     */
    private fun injectClickThrough(jsonData: JSONObject?): JSONObject? {
        val contentJson = jsonData ?: return null
        try {
            if (contentJson.has("video")) {
                if (contentJson.has("tracking_urls_and_actions")) {
                    if (contentJson.getJSONObject("tracking_urls_and_actions").has("click_actions")) {
                        val clickActions =
                            contentJson.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
                        if (clickActions.length() < 1) {
                            return contentJson
                        }
                        var actionObject = JSONObject()
                        var chosenAction = JSONObject()
                        var clickActionUrl: String? =  null
                        // Picks the first action whose type (0 when absent) equals
                        // gamConfig.preferredClickType, and otherwise the last action that has a
                        // url. Example: types 1, 2, 1 with urls A, B, C give B when the preferred
                        // type is 2 and C when it is 3.
                        for (i in 0 until clickActions.length()) {
                            actionObject = clickActions.getJSONObject(i)
                            if (actionObject.has("url")) {
                                val clickType = actionObject.optInt("type", 0)
                                if (clickType == gamConfig.preferredClickType) {
                                    clickActionUrl = actionObject.optString("url")
                                    chosenAction = actionObject
                                    break
                                }
                                clickActionUrl = actionObject.optString("url")
                                chosenAction = actionObject
                            }
                        }

                        // Null when no action has a url, so nothing is changed.
                        if (TextUtils.isEmpty(clickActionUrl)) {
                            return contentJson
                        }

                        // From here on the array holds just the chosen action, even if the VAST
                        // step below changes nothing or throws.
                        contentJson.getJSONObject("tracking_urls_and_actions").put("click_actions", JSONArray().put(chosenAction))

                        val videoJsonObj = contentJson.getJSONObject("video")
                        if (videoJsonObj.has("vast_xml")) {
                            val vastXml = videoJsonObj.getString("vast_xml")
                            // An existing ClickThrough anywhere in the XML is kept. Only the first
                            // closing VideoClicks or Linear tag is used as the split point.
                            if (!vastXml.contains("<ClickThrough")) {
                                // add it now if its not there but instead already to video clicks
                                if (vastXml.contains("<VideoClicks>")) {
                                    val split = vastXml.split("</VideoClicks>", limit = 2)

                                    // Without the closing tag the split gives one part, and the
                                    // XML stays as it was.
                                    if (split.size > 1) {
                                        val builder = StringBuilder(split[0])
                                            .append("<ClickThrough>")
                                            .append("<![CDATA[")
                                            .append(clickActionUrl)
                                            .append("]]>")
                                            .append("</ClickThrough>")
                                            .append("</VideoClicks>")
                                            .append(split[1])
                                        contentJson.getJSONObject("video").put("vast_xml", builder.toString())
                                    }
                                } else { // add it inside to <Linear> tags
                                    // With no VideoClicks block, a new one holding the
                                    // ClickThrough goes just before the first closing Linear tag.
                                    val split = vastXml.split("</Linear>", limit = 2)

                                    if (split.size > 1) {
                                        val builder = StringBuilder(split[0])
                                            .append("<VideoClicks>")
                                            .append("<ClickThrough>")
                                            .append("<![CDATA[")
                                            .append(clickActionUrl)
                                            .append("]]>")
                                            .append("</ClickThrough>")
                                            .append("</VideoClicks>")
                                            .append("</Linear>")
                                            .append(split[1])
                                        contentJson.getJSONObject("video").put("vast_xml", builder.toString())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // A JSON error is logged, and contentJson is still returned with whatever edits were
            // already made.
            Logger2.logException(e)
        }
        return contentJson
    }
}
