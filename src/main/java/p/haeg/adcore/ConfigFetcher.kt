/*
 * Runs one config request on the calling thread and turns the request's binder into a plain
 * callback.
 */
package p.haeg.adcore

/** Fetches one config from the backend, synchronously, and hands the outcome to the callback. */
internal object ConfigFetcher {
    fun fetch(request: BaseRequest<Any>, callback: (FetchResult, String?, Any?) -> Unit) {
        // The binder is set before the request is sent, so the outcome is not missed.
        request.setEventBinder { result, text, response -> callback(result, text, response) }
        AdRequestManager.getInstance().sendSync(request)
    }
}
