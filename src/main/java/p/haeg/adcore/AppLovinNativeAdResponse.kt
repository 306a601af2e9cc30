/*
 * Extracts one AppLovin native ad response as JSON from an ad object held weakly, and exposes the
 * first ad's JSON, its creative id and the response's event id. extract() resolves the native
 * object, builds the response JSON from the raw config, checks that the zone or size key matches
 * expectedId, and then stores the results in three fields. The fields stay cached until clear()
 * empties them, and later extract() calls return at once while adJson is set.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

class AppLovinNativeAdResponse(
    private val adParams: AbstractNetworkConfig?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val expectedId: String?,
) : MetaDataExtractor2<Any> {

    /**
     * adJson is the cached first ad and also marks extraction as done, since extract() returns
     * early while it is non-null.
     */
    private var adJson: JSONObject? = null
    private var creativeId: String? = null
    private var eventId: String? = null

    override fun getJsonData(): JSONObject? {
        return adJson
    }

    override fun extract(adView: WeakReference<Any>) {
        if (adJson != null) {
            return
        }
        // The check comes before any use of the AppLovinSdk type, so that an app without that SDK
        // logs and returns instead of failing on the class reference.
        if (!ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            Logger2.debug(
                "There is no class[com.applovin.sdk.AppLovinSdk], can not extract Important data from Applovin Native!",
                true
            )
            return
        }
        var nativeObject = adView.get()
        // When the reference holds an AppLovinSdk, a reflective search looks for the native object
        // inside it; if the search finds nothing, the original object is kept and passed on.
        if (adView.get() is AppLovinSdk) {
            nativeObject = (ReflectionUtils.find(
                ReflectionId.APPLOVIN_NATIVE_OBJECT, AppLovinSdk::class.java, adView.get(), 9
            ) as AppLovinSdk?) ?: run {
                Logger2.debug("Can not extract appLovinSdk!", true)
                nativeObject
            }
        }
        // If adParams is null, this chain yields null and the "AdResponse is null" message at the
        // end is logged.
        adParams?.let {
            FacebookJsonBuilder.extractJson(
                ReflectionId.APPLOVIN_NATIVE_JSON,
                nativeObject,
                it.rawConfig.me,
                it.rawConfig.keys,
                it.rawConfig.getActualMd(mediationSdk, adFormat),
            )
        }
            ?.let { adResponseJson ->
                try {
                    // The key match ignores case. On a mismatch nothing is stored and adJson stays
                    // null, so a later extract() call tries again.
                    if (AppLovinAdUtils.getZoneOrSizeKey(adResponseJson).equals(expectedId, true)) {
                        val adArray = adResponseJson.getJSONArray("ads")
                        // eventId is stored whenever the key matches, even when the "ads" array is
                        // empty and creativeId and adJson stay null.
                        eventId = adResponseJson.optString("event_id")
                        if (adArray.length() > 0) {
                            // Only the first ad of the array is kept; for example, a response with
                            // three ads yields the JSON and "ad_id" of index 0.
                            adArray.getJSONObject(0).let {
                                creativeId = it.optString("ad_id")
                                adJson = it
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            } ?: run {
            Logger2.debug(
                "Applovin AdResponse is null, can not, can not extract Creative Id!", true
            )
        }
    }

    fun getCreativeId(): String? {
        return creativeId
    }

    fun getEventId(): String? {
        return eventId
    }

    /**
     * Clearing adJson lets the next extract() call run the whole extraction again.
     */
    fun clear() {
        adJson = null
        creativeId = null
        eventId = null
    }

    fun release() {
        // Nothing to release for AppLovin native responses
    }
}
