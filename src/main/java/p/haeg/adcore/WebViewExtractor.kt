/*
 * Finds the WebView inside an ad object or activity on a coroutine and hands it to the request's
 * jsWrapperFlow, queuing later requests behind a running search. While extractionJob is set,
 * startExtraction calls only overwrite pendingParams, so just the newest waiting request is kept.
 * When a search ends, with or without a WebView, extractionJob is cleared and the pending request
 * goes back through startExtraction, which resets pendingParams before launching. cancelExtraction
 * drops both the running job and any waiting request.
 */
package p.haeg.adcore

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebViewExtractor {

    /**
     * Non-null while a search runs. Both fields are volatile because the coroutine writes them and
     * callers on other threads read them.
     */
    @Volatile
    @JvmField
    var extractionJob: Job? = null

    @Volatile
    @JvmField
    var pendingParams: ExtractionRequest? = null

    /**
     * WebView extractions
     */
    private inline fun ExtractionRequest.findWebView(): WebView? {
        // Looks up a WebView through ReflectionUtils using the request's reflection id, ad object
        // and tag. A null lookup result gives null.
        return ReflectionUtils.find(
            reflectionId,
            WebView::class.java,
            adViewRef.get(),
            tag
        ) as WebView?
    }

    fun startExtraction(params: ExtractionRequest) {
        // While an extraction is running, keep only the latest request for when it ends
        val job = extractionJob
        if (job != null) {
            // Locks on the running Job while replacing the waiting request; a newer call
            // overwrites any older waiting one.
            synchronized(job) {
                pendingParams = params
            }
            return
        }

        Logger2.logDebug("Starting WebView Extraction for ${params.adNetworkClass.simpleName}::${params.functionName} From[${params.adViewRef.get()}] ...", true)
        pendingParams = null
        extractionJob = params.coroutineScope.launch(params.extractorDispatcher) {
            val startTime = System.currentTimeMillis()
            // For an activity, the decor view tree is searched first and the reflection lookup is
            // the fallback. Any other ad object goes straight to the reflection lookup.
            val webView = if (params.adViewRef.get() is Activity)
                WebViewUtils.findWebView((params.adViewRef.get() as Activity).window.decorView.rootView) ?: params.findWebView()
            else
                params.findWebView()
            if (webView == null) {
                // Both paths clear extractionJob and start the pending request; only the failure
                // path reports the miss.
                onExtractionDone(params, startTime)
            } else {
                // Delivery runs on the callback dispatcher and is awaited before extractionJob is
                // cleared.
                deliverWebView(params, webView)
                extractionJob = null
                // Calling startExtraction again from inside the coroutine launches a new job
                // rather than storing a request, because extractionJob is already null.
                pendingParams?.let { startExtraction(it) }
            }
        }
    }

    private suspend fun deliverWebView(
        params: ExtractionRequest,
        webView: WebView
    ): Unit = withContext(params.callbackDispatcher) {
        Logger2.log("WebView was Extracted for ${params.adNetworkClass.simpleName}::${params.functionName} -> $webView", true)
        params.jsWrapperFlow.attachWebView(webView)
    }

    private inline fun onExtractionDone(
        params: ExtractionRequest,
        startTime: Long
    ) {
        extractionJob = null
        // No failure is reported if the ad object has already been collected. The duration covers
        // the whole search since launch.
        params.adViewRef.get()?.let { ad ->
            reportExtractionFailure(
                ad,
                params.tag,
                params.adNetworkClass,
                params.functionName,
                System.currentTimeMillis() - startTime
            )
        }
        pendingParams?.let { params ->
            startExtraction(params)
        }
    }

    fun reportExtractionFailure(
        from: Any,
        adViewId: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        duration: Long,
    ) {
        val extractedFrom = if (from is Activity) "Activity" else "Ad object"
        val msg =
            "Can not extract WebView with MD[$adViewId] from $extractedFrom for ${adNetworkClass.simpleName} in $functionName and it took ${duration}ms"
        // The same message goes to the event reporter under WEBVIEW_MISSING and to the error log.
        AdEventReporter2.reportEvent(LogLevel.WEBVIEW_MISSING, "WV", msg)
        Logger2.logError(msg, true)
    }

    fun cancelExtraction() {
        // Coroutine cancellation is cooperative, so a search may still run to its end. Clearing
        // pendingParams means no waiting request is started after it.
        extractionJob?.cancel()
        extractionJob = null
        pendingParams = null
    }

}
