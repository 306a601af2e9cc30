/*
 * Enriches ad data by passing a tag handler and an HTML handler to the base enricher's shared
 * flow, and decodes Base64 text.
 */
package p.haeg.adcore

import android.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class HtmlDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback) {
        val handlers = arrayOf(
            EnrichedDataKey.TAG to TagDataHandler(params, this),
            EnrichedDataKey.HTML to HtmlDataHandler(params, this)
        )
        enrich(params, dataEnricherCallback, *handlers)
    }

    /**
     * Returns null only for null input. Empty, non-Base64 or undecodable text comes back
     * unchanged, and a decode failure is logged first.
     */
    fun decodeBase64(data: String?): String? {
        if (data == null) return null
        return if (data.isEmpty() || !AdSdkUtils.isBase64(data)) {
            data
        } else {
            try {
                return String(Base64.decode(data, Base64.DEFAULT))
            } catch (e: Exception) {
                Logger2.logError(e)
            }
            data
        }
    }
}
