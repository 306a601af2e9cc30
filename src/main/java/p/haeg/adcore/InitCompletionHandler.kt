/*
 * Acts as a coroutine completion handler for the start-up config read. A non-null cause means the
 * read failed: the cause is logged, FAILURE_AND_STOP is posted through the default scope on the
 * callback dispatcher, and nothing else starts. A null cause lets all three config services run
 * onInit first; then the service loop gets them with both dispatchers.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.launch

/**
 * Runs when the saved SDK config has been read at start: a failure stops the SDK, otherwise the
 * configs are prepared from their files and the service loop starts fetching them.
 */
internal class InitCompletionHandler(
    private val serviceDispatcher: CoroutineDispatcher,
    private val callbackDispatcher: CoroutineDispatcher,
    private val callback: WebViewHandler,
) : CompletionHandler {
    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            Logger2.logException(cause)
            AdScopeProvider.getDefaultScope().launch(callbackDispatcher) {
                callback.onInitResult(InitResult.FAILURE_AND_STOP)
            }
            // Returning here keeps a failed start from reaching the service loop.
            return
        }
        val services = arrayOf(RemoteConfig.sdkConfig, RemoteConfig.blockListConfig, RemoteConfig.settings)
        services.forEach { it.onInit() }
        startServiceLoop(serviceDispatcher, callbackDispatcher, callback, *services)
    }
}
