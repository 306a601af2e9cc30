/*
 * Being a fun interface, it lets a lambda receive a request's outcome, as ConfigFetcher's does.
 */
package p.haeg.adcore

/** Told the outcome of one request: the result, the body or error text, and the parsed response. */
fun interface EventBinder<T> {
    fun onResult(result: FetchResult, text: String?, response: T?)
}
