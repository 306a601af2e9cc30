/*
 * Records the last result sent; value stays null until a result arrives, and a null result also
 * leaves it null.
 */
package androidx.media

/** Catches what a MediaBrowserServiceCompat sends for a browse or search request. */
class SentResult<T> : MediaBrowserServiceCompat.Result<T>("test") {
    var value: T? = null

    override fun onResultSent(result: T?) {
        value = result
    }
}
