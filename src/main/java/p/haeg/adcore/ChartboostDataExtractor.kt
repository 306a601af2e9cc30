/*
 * Finds the Chartboost impression activity inside an ad view by reflection and decodes Chartboost
 * content strings. extractActivity hands a found activity to the view bridge. It publishes the
 * displayed-activity event whether or not the lookup succeeded, carrying null when nothing was
 * found. decodeContent returns base64 content decoded as UTF-8, returns content with an empty
 * encoding unchanged, and returns null for any other encoding.
 */
package p.haeg.adcore

import android.app.Activity
import android.util.Base64
import com.chartboost.sdk.view.CBImpressionActivity
import java.nio.charset.StandardCharsets

object ChartboostDataExtractor {
    fun extractActivity(
        view: Any,
        activityReflectionId: ReflectionId,
        metaDataIndex: Int,
        metaDataBridge: AbstractAdView,
        eventBus: EventBus
    ) {
        // When the Chartboost SDK class is absent, the whole extraction is skipped, including the
        // event.
        if (!ClassUtils.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) return
        Logger2.logDebug("Staring ChartboostActivity extraction with MD[$metaDataIndex] ...", true)
        (ReflectionUtils.find(
            activityReflectionId,
            CBImpressionActivity::class.java,
            view,
            metaDataIndex
        ) as? CBImpressionActivity).let {
            it?.let {
                metaDataBridge.onActivityAttached(it)
            } ?: run {
                Logger2.warn("Can not get com.chartboost.sdk.view.CBImpressionActivity from $view", true)
            }
            eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, it as? Activity)
        }
    }

    fun decodeContent(encoding: String?, content: String): String? {
        return when (encoding) {
            "base64" -> {
                base64Decode(content)
            }

            "" -> {
                content
            }

            else -> {
                Logger2.warn(
                    "Chartboost content encoding type is not known[$encoding] so can not extract Chartboost data [$content] !",
                    true
                )
                null
            }
        }
    }

    private fun base64Decode(base64: String): String {
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        val decoded = Base64.decode(base64, Base64.DEFAULT)
        return String(decoded, StandardCharsets.UTF_8)
    }
}
