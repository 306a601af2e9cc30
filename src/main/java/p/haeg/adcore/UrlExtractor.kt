/*
 * Two paths gather URLs into one set, so duplicates appear once. observe walks a view tree and
 * reads the URL each WebView has loaded. extract searches an object graph by reflection and scans
 * every String it meets.
 */
package p.haeg.adcore

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.util.function.Consumer

/** Finds the URLs that a view added to an ad, and the views in it down to a depth, have loaded. */
object UrlExtractor {
    fun observe(view: View, depth: Int, callback: (Set<String>) -> Unit) {
        val urls = HashSet<String>()
        // depth counts levels below the view: 0 reads only the view itself, and 1 also reads its
        // direct children.
        collect(view, depth, urls)
        callback(urls)
    }

    /** Hands [callback] the URLs held in the strings of [ad] and its fields (JSON text included, its "\/" read as "/"), at most [md] steps deep. */
    @JvmStatic
    fun extract(ad: Any?, md: Int, callback: Consumer<Any>) {
        // A null ad never calls back.
        ad ?: return
        val urls = HashSet<String>()
        // Returning false keeps the search going, so every reachable string within md steps is
        // scanned.
        ReflectionUtils.search(ad, md) { value -> (value as? String)?.let { urls.addAll(ClassUtils.extractUrls(it.replace("\\/", "/"))) }; false }
        callback.accept(urls)
    }

    private fun collect(view: View, depth: Int, urls: MutableSet<String>) {
        (view as? WebView)?.url?.let { urls.addAll(ClassUtils.extractUrls(it)) }
        if (depth > 0 && view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i), depth - 1, urls)
        }
    }
}
